package com.ibm.rsaz.analysis.core.ui.internal.preferences.customrules;

import com.ibm.rsaz.analysis.core.manager.AnalysisProviderManager;
import com.ibm.rsaz.analysis.core.ui.internal.preferences.customrules.provider.CustomCategoryContentLabelProvider;
import com.ibm.rsaz.analysis.core.ui.internal.preferences.customrules.provider.CustomCategoryContentProvider;
import com.ibm.rsaz.analysis.core.ui.model.ProviderModel;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;

/**
 * Composite showing the providers that have rule templates and their categories,
 * in which the parent of a new custom category or rule is chosen.
 */
public class CustomTemplateDomainComposite extends Composite {

	private TreeViewer domainTreeViewer;

	/**
	 * Constructor: creates the tree, fully expanded
	 * @param parent the parent composite
	 * @param root the root of the analysis domain
	 */
	public CustomTemplateDomainComposite(Composite parent, AnalysisProviderManager root) {
		super(parent, SWT.NONE);
		setLayout(new GridLayout(1, false));
		// GridData requires the parent to use a GridLayout. Under any other layout, laying out
		// fails with a ClassCastException.
		setLayoutData(new GridData(GridData.FILL_BOTH));

		// SWT.SINGLE allows at most one selected node, so exactly one parent can be chosen.
		domainTreeViewer = new TreeViewer(this, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		domainTreeViewer.getTree().setLayoutData(new GridData(GridData.FILL_BOTH));
		domainTreeViewer.setContentProvider(new CustomCategoryContentProvider());
		domainTreeViewer.setLabelProvider(new CustomCategoryContentLabelProvider());
		// The default comparator sorts siblings by their label text.
		domainTreeViewer.setComparator(new ViewerComparator());
		// This must follow setContentProvider, because a viewer without a content provider rejects
		// setInput.
		domainTreeViewer.setInput(new ProviderModel(root));
		// This expands every level once, after the input is set. Nodes added later are not
		// expanded by this call.
		domainTreeViewer.expandAll();
	}

	/**
	 * Return the tree widget
	 * @return the tree
	 */
	public Tree getDomainTree() {
		return domainTreeViewer.getTree();
	}

	/**
	 * Return the tree viewer
	 * @return the tree viewer
	 */
	public TreeViewer getDomainTreeViewer() {
		return domainTreeViewer;
	}
}
