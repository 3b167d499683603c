package com.ibm.rsaz.analysis.core.ui.internal.preferences.customrules;

import com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement;
import com.ibm.rsaz.analysis.core.ui.UIMessages;

import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;

/**
 * Wizard that creates a custom analysis category.
 * For now it only lets the parent be chosen and creates nothing.
 */
public class AddCategoryWizard extends Wizard implements IWorkbenchWizard, IPageChangedListener {

	private IStructuredSelection selection;
	private SelectCategoryPage categoryPage;
	private AbstractAnalysisElement createdElement;

	/**
	 * Constructor
	 */
	public AddCategoryWizard() {
		setWindowTitle(UIMessages.preference_add_custom_category);
	}

	/**
	 * Initialize the wizard
	 * @param workbench the workbench
	 * @param currentSelection the selected node of the category tree
	 */
	public void init(IWorkbench workbench, IStructuredSelection currentSelection) {
		this.selection = currentSelection;
	}

	/**
	 * Add the pages of the wizard
	 */
	@Override
	public void addPages() {
		categoryPage = new SelectCategoryPage(UIMessages.preference_choose_parent_category_title, getContainer(), true);
		categoryPage.setTitle(UIMessages.preference_choose_parent_category_title);
		categoryPage.setDescription(UIMessages.preference_choose_parent_category);
		categoryPage.setSelection(selection);
		addPage(categoryPage);
	}

	/**
	 * Nothing to activate: the only page builds its content at creation
	 * @param event the page changed event
	 */
	public void pageChanged(PageChangedEvent event) {
	}

	/**
	 * Finish the wizard. No category is created yet.
	 * @return true
	 */
	@Override
	public boolean performFinish() {
		return true;
	}

	/**
	 * Return the created category
	 * @return the category, or null if none was created
	 */
	public AbstractAnalysisElement getCreatedElement() {
		return createdElement;
	}
}
