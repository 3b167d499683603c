package com.ibm.rsaz.analysis.core.ui.internal.preferences.customrules;

import com.ibm.rsaz.analysis.core.category.DefaultAnalysisCategory;
import com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement;
import com.ibm.rsaz.analysis.core.manager.AnalysisProviderManager;
import com.ibm.rsaz.analysis.core.provider.AbstractAnalysisProvider;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * The page to select a category for which a custom analysis will be created
 */
public class SelectCategoryPage extends WizardPage implements SelectionListener {
	
	private CustomTemplateDomainComposite dc;
	private IWizardContainer wizardContainer;
	private IStructuredSelection selection;
	private boolean canSelectProvider;
	
	/**
	 * Constructor of the page
	 * @param pageName the title of the page
	 * @param wizardContainer the wizard container
	 * @param canSelectProvider true if it is possible to select the provider
	 */
	protected SelectCategoryPage(String pageName, IWizardContainer wizardContainer, boolean canSelectProvider) {
		super(pageName);
		this.wizardContainer = wizardContainer;
		this.canSelectProvider = canSelectProvider;
	}

	/**
	 * Set the selection for this page
	 * @param selection the current selection
	 */
	public void setSelection(IStructuredSelection selection) {
		this.selection = selection;
	}
	
	@Override
	public boolean canFlipToNextPage() {
		// setSelection must have been called with a non-null selection before this is queried.
		if (!selection.isEmpty()) {
			if (canSelectProvider) {
				return true;
			} else {
				// A provider cannot be selected
				if (selection.getFirstElement() instanceof AbstractAnalysisProvider) {
					return false;
				} else {
					return true;
				}
			}
		} else {
			return false;
		}
	}

	/**
	 * Create the controls for the page
	 * @param parent the parent
	 */
	public void createControl(Composite parent) {
		
		// Create the parent scroll pane
		ScrolledComposite sComp = new ScrolledComposite(parent, SWT.V_SCROLL | SWT.H_SCROLL);
		sComp.setExpandHorizontal(true);
		sComp.setExpandVertical(true);
		Composite comp = new Composite(sComp, SWT.NONE);
		comp.setLayout(new GridLayout(1, false));
		
		// Create a composite that shows the category analysis domain tree
		dc = new CustomTemplateDomainComposite(comp, AnalysisProviderManager.getInstance());
		dc.getDomainTree().addSelectionListener(this);
		if (selection != null) {
			// There is a selection, set the expand state
			AbstractAnalysisElement element = (AbstractAnalysisElement)selection.getFirstElement();
			if (element != null) {
				// Other element types leave the tree without a selection.
				if (element.getElementType() == 2) {
					// Category: select and reveal it in the domain tree
					dc.getDomainTreeViewer().setSelection(selection, true);
				} else if (element.getElementType() == 3) {	
					// Set the parent category of the rule
					IStructuredSelection parentSelection = new StructuredSelection(element.getOwner());
					dc.getDomainTreeViewer().setSelection(parentSelection, true);
				}
			} else {
				// Need to set the first element as the element itself is null
				selection = new StructuredSelection(dc.getDomainTreeViewer().getExpandedElements()[0]);
				dc.getDomainTreeViewer().setSelection(selection);
			}
		}

		// Set the scroll panel content and dimensions
		sComp.setContent(comp);
		sComp.setMinSize(comp.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		setControl(sComp);
		// The initial completeness follows the preset selection, the same rule used for the Next
		// button.
		setPageComplete(this.canFlipToNextPage());
	}

	/**
	 * When providers are selectable, any tree selection completes the page. Otherwise only a
	 * DefaultAnalysisCategory does.
	 */
	public void widgetSelected(SelectionEvent e) {
		if (e.getSource().equals(dc.getDomainTree())) {
			if (canSelectProvider) {
				setPageComplete(true);
			} else {
				// The selection field is refreshed only in this branch. With providers selectable,
				// canFlipToNextPage only needs it to be non-empty.
				selection = (IStructuredSelection) dc.getDomainTreeViewer().getSelection();
				if (selection.getFirstElement() instanceof DefaultAnalysisCategory) {
					setPageComplete(true);
				} else {
					setPageComplete(false);
				}
			}
			wizardContainer.updateButtons();
		}
	}

	/**
	 * Unused
	 */
	public void widgetDefaultSelected(SelectionEvent e) {
	}

	/**
	 * Return the selected category
	 * @return the category
	 */
	public AbstractAnalysisElement getSelectedElement() {
		// The result is read from the viewer, not from the selection field, so it reflects what is
		// shown now.
		IStructuredSelection inputSelection = (IStructuredSelection) dc.getDomainTreeViewer().getSelection();
		return (AbstractAnalysisElement) inputSelection.getFirstElement();
	}
	
}
