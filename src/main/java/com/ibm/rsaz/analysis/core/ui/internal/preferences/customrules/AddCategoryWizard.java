package com.ibm.rsaz.analysis.core.ui.internal.preferences.customrules;

import com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement;
import com.ibm.rsaz.analysis.core.manager.AnalysisProviderManager;
import com.ibm.rsaz.analysis.core.ui.UIMessages;

import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;

/**
 * Wizard that creates a custom analysis category: choose the parent provider or category, then enter the name.
 */
public class AddCategoryWizard extends Wizard implements IWorkbenchWizard, IPageChangedListener {

	private IStructuredSelection selection;
	private SelectCategoryPage categoryPage;
	private WizardPage namePage;
	private Text nameText;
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
		// Kept for addPages, which runs later and preselects this node on the category page.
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

		// nameText is null until this control is built, and it is read again in performFinish.
		namePage = new WizardPage(UIMessages.preference_enter_category_name) {
			public void createControl(Composite parent) {
				Composite comp = new Composite(parent, SWT.NONE);
				comp.setLayout(new GridLayout(2, false));
				new Label(comp, SWT.NONE).setText(UIMessages.preference_field_category_name);
				nameText = new Text(comp, SWT.BORDER);
				nameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				// A blank or space-only name keeps the page incomplete, which keeps Finish
				// disabled. The check trims just as performFinish does.
				nameText.addModifyListener(e -> setPageComplete(nameText.getText().trim().length() > 0));
				setControl(comp);
				// The page starts incomplete because an empty field fires no modify event. Without
				// this, Finish would be enabled with no name entered.
				setPageComplete(false);
			}
		};
		namePage.setTitle(UIMessages.preference_enter_category_name);
		namePage.setDescription(UIMessages.preference_enter_category_name_select);
		addPage(namePage);
	}

	/**
	 * Nothing to activate: the pages build their content at creation
	 * @param event the page changed event
	 */
	public void pageChanged(PageChangedEvent event) {
	}

	/**
	 * Finish the wizard: create the custom category under the chosen parent
	 * @return true
	 */
	@Override
	public boolean performFinish() {
		// The parent is whatever the category page holds at Finish. The name is trimmed, so it has
		// no surrounding spaces.
		createdElement = AnalysisProviderManager.getInstance().addCustomCategory(categoryPage.getSelectedElement(), nameText.getText().trim());
		// The dialog closes whatever addCustomCategory returns. The caller reads that value
		// through getCreatedElement.
		return true;
	}

	/**
	 * Return the created category
	 * @return the category, or null if none was created
	 */
	public AbstractAnalysisElement getCreatedElement() {
		// This is null until performFinish has run, for example when the wizard was cancelled.
		return createdElement;
	}
}
