package com.ibm.rsaz.analysis.core.ui.actions;

import com.ibm.rsaz.analysis.core.result.AbstractAnalysisResult;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;
import com.ibm.rsaz.analysis.core.ui.views.ResultTreeViewer;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Double-click handler of the default results tree: a result is shown with
 * the viewer of its rule, any other node is expanded or collapsed.
 */
public class ResultsViewSelection implements IDoubleClickListener {

	private ResultTreeViewer viewer;

	/**
	 * Constructor
	 * @param viewer the results tree viewer this listener is attached to
	 */
	public ResultsViewSelection(ResultTreeViewer viewer) {
		this.viewer = viewer;
	}

	/**
	 * Shows the double-clicked result, or toggles the expansion of the double-clicked node.
	 * @param event the double-click event
	 */
	public void doubleClick(DoubleClickEvent event) {
		// A selection that is not structured is ignored, so there is nothing to show or toggle.
		if (!(event.getSelection() instanceof IStructuredSelection)) {
			return;
		}
		// Only the first element counts when several are selected. An empty selection gives null,
		// and nothing happens.
		Object obj = ((IStructuredSelection) event.getSelection()).getFirstElement();
		if (obj instanceof AbstractAnalysisResult) {
			AbstractAnalysisResult result = (AbstractAnalysisResult) obj;
			// The owner of a result is taken to be a rule, whose own viewer displays the result.
			AbstractAnalysisRule owner = (AbstractAnalysisRule) result.getOwner();
			owner.getViewer().showView(result);
		} else if (obj != null) {
			// This toggles, so double-clicking an open node closes it and a closed node opens.
			viewer.setExpandedState(obj, !viewer.getExpandedState(obj));
		}
	}
}
