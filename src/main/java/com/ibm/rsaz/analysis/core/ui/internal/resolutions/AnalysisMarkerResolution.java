/*
 * Applies one quick fix of one rule to the result behind a marker: the marker's history id finds
 * the analysis history, and that rule's results in it are searched for the one tied to the marker.
 * The label shown for this resolution is the quick fix's own label.
 */
package com.ibm.rsaz.analysis.core.ui.internal.resolutions;

import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.history.AnalysisHistoryFactory;
import com.ibm.rsaz.analysis.core.quickfix.IAnalysisQuickFix;
import com.ibm.rsaz.analysis.core.result.AbstractAnalysisResult;
import com.ibm.rsaz.analysis.core.result.ResourceAnalysisResult;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Collection;
import java.util.Iterator;

import org.eclipse.core.resources.IMarker;
import org.eclipse.ui.IMarkerResolution;

public class AnalysisMarkerResolution implements IMarkerResolution {

	private IAnalysisQuickFix quickfix;
	private AbstractAnalysisRule rule;
	
	/**
	 * Constructor
	 * 
	 * @param rule
	 * @param quickfix
	 */
	public AnalysisMarkerResolution(AbstractAnalysisRule rule, IAnalysisQuickFix quickfix) {
		this.quickfix = quickfix;
		this.rule = rule;
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.IMarkerResolution#getLabel()
	 */
	public String getLabel() {
		return quickfix.getLabel();
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.IMarkerResolution#run(org.eclipse.core.resources.IMarker)
	 */
	public void run(IMarker marker) {
		// A marker without the attribute yields an empty id; if no history matches the id, run
		// does nothing.
		String historyId = marker.getAttribute("historyId",""); //$NON-NLS-1$ //$NON-NLS-2$
		AnalysisHistory history = AnalysisHistoryFactory.instance().getHistory(historyId);
		if (history != null) {
			Collection<AbstractAnalysisResult> results = history.getResults(rule);
			for (Iterator<AbstractAnalysisResult> iterator =results.iterator(); iterator.hasNext(); ) {
				// Every result of the rule is expected to be a ResourceAnalysisResult; the cast
				// fails otherwise.
				ResourceAnalysisResult result = (ResourceAnalysisResult)iterator.next();
				if (result.getMarker().equals(marker)) {
					quickfix.quickfix(result);					
					// Stops at the first matching result, so the fix runs at most once per call.
					break;
				}
			}
		}
	}

}
