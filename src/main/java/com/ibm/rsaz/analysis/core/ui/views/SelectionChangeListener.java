package com.ibm.rsaz.analysis.core.ui.views;

import com.ibm.rsaz.analysis.core.history.AnalysisHistoryElement;
import com.ibm.rsaz.analysis.core.result.AbstractAnalysisResult;
import com.ibm.rsaz.analysis.core.ui.actions.AbstractResultAction;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;

/**
 * Define a ISelectionChangedListener for {@link AbstractAnalysisResultView}s.
 * 
 * <pre>
 * This listener passes the AbstractAnalysisElement behind the selection to
 * every AbstractResultAction so that it can enable itself accordingly.
 * </pre>
 *
 */
public class SelectionChangeListener implements ISelectionChangedListener {

	private Set<Action> actions;
	
	public SelectionChangeListener(Set<Action> _actions) {
		actions = new HashSet<Action>(6); 
		// The caller's set itself is kept, not a copy, so actions added to it later are also
		// notified.
		actions = _actions;
	}
	
	public void selectionChanged(SelectionChangedEvent event) {
		// An empty set or an empty selection does nothing.
		if (actions.size() > 0) {
			IStructuredSelection selection =
				(IStructuredSelection) event.getSelection();
			
			Object obj = selection.getFirstElement();
			if (obj != null) {
				for (Action action : actions) {
					
					// only AbstractResultActions react to the selection
					if (action instanceof AbstractResultAction) {
						// A history element is mapped to its analysis element through its own
						// history. A selected result is passed as is, and any other object leaves
						// enablement unchanged.
						if (obj instanceof AnalysisHistoryElement) {
							
							// pass the analysis element behind the selected history element
							((AbstractResultAction)action).enableForAnalysisElement(((AnalysisHistoryElement)obj).getHistory().
									getAnalysisElement((AnalysisHistoryElement)obj));
							
						} else if (obj instanceof AbstractAnalysisResult) {
							
							// pass the selected result
							((AbstractResultAction)action).enableForAnalysisElement( (AbstractAnalysisResult) obj);
							
						} else {
							// keep the action's current enablement
							action.setEnabled(action.isEnabled());
						}
					}
				}
				
			}
		}
	}

}
