/*
 * A TreeViewer counterpart of ResultTableViewer. Its updateAssociatedItem always queues its work
 * through the default display, so it can be called from any thread. The work redraws the tree item
 * of the given analysis result, and only if that element currently has an item.
 */
package com.ibm.rsaz.analysis.core.ui.views;

import com.ibm.rsaz.analysis.core.result.AbstractAnalysisResult;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

public class ResultTreeViewer extends TreeViewer {

	public ResultTreeViewer(Composite parent, int style) {
		super(parent, style);
	}
	public ResultTreeViewer(Tree tree) {
		super(tree);
	}
	public ResultTreeViewer(Composite parent) {
		super(parent);
	}
	/**
	 * Asynchronously updates the supplied model element's associated item.
	 * @param element
	 */
	public void updateAssociatedItem(final AbstractAnalysisResult element)
	{
		Display.getDefault().asyncExec(new Runnable()
		{
			public void run()
			{
				// findItem returns null when the element has no item yet, for example under a
				// branch that has never been expanded.
				Widget item = findItem(element);
				if (item != null) {
					doUpdateItem(item, item.getData(), true);
				}
			}
		});
	}
	
}
