/*
 * Lists the rule templates of the provider that owns the category picked on the category page, so
 * the user can choose one. The scroll pane is built once in createControl. Each activate call
 * rebuilds the tree from the category page's current selection, so it must run after
 * createControl, and that selection must be a DefaultAnalysisCategory. The populate page reads the
 * result through getRuleTemplateSelection.
 */
package com.ibm.rsaz.analysis.core.ui.internal.preferences.customrules;

import com.ibm.rsaz.analysis.core.category.DefaultAnalysisCategory;
import com.ibm.rsaz.analysis.core.template.RuleTemplate;
import com.ibm.rsaz.analysis.core.ui.internal.preferences.customrules.provider.CustomTemplateContentLabelProvider;
import com.ibm.rsaz.analysis.core.ui.internal.preferences.customrules.provider.CustomTemplateContentProvider;

import java.util.List;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Wizard page to select the template used for the custom analysis rule
 */
public class SelectTemplatePage extends WizardPage implements ISelectionChangedListener {
	
	/**
	 * Holds the template tree; its children are disposed and recreated on every activate.
	 */
	private Composite comp;
	private ScrolledComposite sComp;
	/**
	 * Stays null until activate has run, and getRuleTemplateSelection depends on it.
	 */
	private TreeViewer templateList;
	private IWizardContainer wizardContainer;
	private SelectCategoryPage categoryPage;
	protected SelectTemplatePage(String pageName, IWizardContainer wizardContainer, SelectCategoryPage categoryPage) {
		super(pageName);
		this.wizardContainer = wizardContainer;
		this.categoryPage = categoryPage;
	}

	public void createControl(Composite parent) {
		
		// Create the parent scroll pane
		sComp = new ScrolledComposite(parent, SWT.V_SCROLL | SWT.H_SCROLL);
		sComp.setExpandHorizontal(true);
		sComp.setExpandVertical(true);
		comp = new Composite(sComp, SWT.NONE);
		comp.setLayout(new GridLayout(1, false));
		
		// Set the scroll panel content and dimensions
		sComp.setContent(comp);
		// This measures the still-empty composite; activate measures it again once the tree
		// exists.
		sComp.setMinSize(comp.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		setControl(sComp);
	}

	/**
	 * Activate the page
	 */
	public void activate() {
		
		// Cleanup
		Control[] children = comp.getChildren();
		// Disposing the old tree means a repeat activation, for example after picking another
		// category, shows one viewer and not several.
		for(int iCtr = 0;iCtr < children.length;iCtr++){
			children[iCtr].dispose();
		}
		
		// The model is based on the category provider
		TemplateModel model = new TemplateModel(((DefaultAnalysisCategory)categoryPage.getSelectedElement()).getProvider());
		
		// Build the template tree viewer
		templateList = new TreeViewer(comp, SWT.SINGLE |SWT.V_SCROLL|SWT.H_SCROLL| SWT.BORDER);
		templateList.getTree().setLayoutData(new GridData(GridData.FILL_BOTH));
		templateList.setContentProvider(new CustomTemplateContentProvider());
		templateList.setLabelProvider(new CustomTemplateContentLabelProvider());
		templateList.setComparator(new ViewerComparator());
		templateList.addSelectionChangedListener(this);
		templateList.getTree().setLinesVisible(false);

		// Set the list of templates
		templateList.setInput(model);
		comp.layout();
		
		// Select first option if available
		List<RuleTemplate> templates = model.getTemplates();
		if (templates.size() > 0) {
			// Picks the top row as sorted by the ViewerComparator, which may not be
			// templates.get(0). A programmatic SWT selection sends no event, so completion is set
			// directly here.
			templateList.getTree().setSelection(templateList.getTree().getItem(0));
			setPageComplete(true);
		} else {
			// A provider with no templates leaves the page incomplete.
			setPageComplete(false);
		}
		wizardContainer.updateButtons();
		// Setting the size again lets the scroll bars account for the newly added tree.
		sComp.setContent(comp);
		sComp.setMinSize(comp.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		setPageComplete(true);
		wizardContainer.updateButtons();
	}

	/**
	 * Return the selected template
	 * @return the template
	 */
	public RuleTemplate getRuleTemplateSelection() {
		// The first element is null when nothing is selected.
		IStructuredSelection selection = (IStructuredSelection)templateList.getSelection();
		return (RuleTemplate)selection.getFirstElement();	

	}
	
}
