package com.ibm.rsaz.analysis.core.ui.internal.preferences.customrules;

import com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement;
import com.ibm.rsaz.analysis.core.manager.AnalysisProviderManager;
import com.ibm.rsaz.analysis.core.ui.UIMessages;

import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;

/**
 * Wizard that creates a custom analysis rule from a rule template:
 * choose the category, then the template, then the parameter values.
 */
public class AddRuleWizard extends Wizard implements IWorkbenchWizard, IPageChangedListener {

	private IStructuredSelection selection;
	private SelectCategoryPage categoryPage;
	private SelectTemplatePage templatePage;
	private PopulateTemplatePage populatePage;
	private AbstractAnalysisElement createdElement;

	/**
	 * Constructor
	 */
	public AddRuleWizard() {
		setWindowTitle(UIMessages.preference_add_custom_rule);
	}

	/**
	 * Initialize the wizard
	 * @param workbench the workbench
	 * @param currentSelection the selected node of the category tree
	 */
	public void init(IWorkbench workbench, IStructuredSelection currentSelection) {
		// Kept for addPages, which runs later and preselects this node on the category page.
		this.selection = currentSelection;
	}

	/**
	 * Add the pages of the wizard
	 */
	@Override
	public void addPages() {
		categoryPage = new SelectCategoryPage(UIMessages.preference_choose_parent_rule_title, getContainer(), false);
		categoryPage.setTitle(UIMessages.preference_choose_parent_rule_title);
		categoryPage.setSelection(selection);
		addPage(categoryPage);

		// Pages are added in the order the user goes through them: category, template, parameters.
		// Each later page is built with the page before it.
		templatePage = new SelectTemplatePage(UIMessages.preference_select_template, getContainer(), categoryPage);
		templatePage.setTitle(UIMessages.preference_select_template);
		templatePage.setDescription(UIMessages.preference_select_template_label);
		addPage(templatePage);

		populatePage = new PopulateTemplatePage(UIMessages.preference_assign_template_values, getContainer(), templatePage);
		populatePage.setTitle(UIMessages.preference_assign_template_values);
		populatePage.setDescription(UIMessages.preference_assign_template_values_label);
		addPage(populatePage);
	}

	/**
	 * Fill the template and parameter pages when they become current
	 * @param event the page changed event
	 */
	public void pageChanged(PageChangedEvent event) {
		// This is called on every page change, including going back, so a changed earlier choice
		// reaches the later pages again. The category page needs no activation.
		Object page = event.getSelectedPage();
		if (page == templatePage) {
			templatePage.activate();
		} else if (page == populatePage) {
			populatePage.activate();
		}
	}

	/**
	 * Finish the wizard: create the custom rule of the chosen template in the chosen category
	 * @return true
	 */
	@Override
	public boolean performFinish() {
		// Takes the template, category and parameters as they stand on the pages at Finish.
		createdElement = AnalysisProviderManager.getInstance().addCustomRule(templatePage.getRuleTemplateSelection(),
				categoryPage.getSelectedElement(), populatePage.getParameters());
		// The dialog closes whatever addCustomRule returns. The caller reads that value through
		// getCreatedElement.
		return true;
	}

	/**
	 * Return the created rule
	 * @return the rule, or null if none was created
	 */
	public AbstractAnalysisElement getCreatedElement() {
		// This is null until performFinish has run, for example when the wizard was cancelled.
		return createdElement;
	}
}
