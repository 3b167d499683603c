/*
 * Marker resolution that applies one quickfix to every result a rule recorded in an analysis
 * history. The constructor keeps only the quickfix and sets the label and tooltip. run reads the
 * rule and history ids from the marker, looks both up, and calls the quickfix on each result of
 * that rule, reporting progress to a monitor whose methods do nothing.
 */
package com.ibm.rsaz.analysis.core.ui.internal.actions;

import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.history.AnalysisHistoryFactory;
import com.ibm.rsaz.analysis.core.manager.AnalysisProviderManager;
import com.ibm.rsaz.analysis.core.quickfix.IAnalysisQuickFix;
import com.ibm.rsaz.analysis.core.result.AbstractAnalysisResult;
import com.ibm.rsaz.analysis.core.result.ResourceAnalysisResult;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;
import com.ibm.rsaz.analysis.core.ui.UIMessages;

import java.util.Collection;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IMarkerResolution;

/**
 * Represents a quickfix-all resolution for an analysis result
 *
 */
public class QuickFixAllAction extends FixAllAction implements IMarkerResolution {
	
	/**
	 * The quickfix
	 */
	private IAnalysisQuickFix quickfix;
	
	/**
	 * Constructor for a quickfix action
	 * 
	 * @param marker The currently selected marker
	 * @param rule The rule associated to the marker
	 * @param quickFix The quickfix to execute
	 */
	public QuickFixAllAction(IMarker marker, AbstractAnalysisRule rule, IAnalysisQuickFix quickFix) {
		quickfix = quickFix;
		
		updateText();
	}

	/**
	 * Shared no-op monitor; isCanceled always returns false, so the loop in run cannot be stopped
	 * through it.
	 */
	private final static IProgressMonitor monitor = new IProgressMonitor() {
		public void beginTask(String name, int totalWork) {
		}

		public void done() {
			
		}

		public void internalWorked(double work) {
			
		}

		public boolean isCanceled() {
			return false;
		}

		public void setCanceled(boolean value) {
		}

		public void setTaskName(String name) {
		}

		public void subTask(String name) {
		}

		public void worked(int work) {
		}
	};

	/**
	 * Run the fixall action for a given result marker
	 */
	public void run(IMarker marker) {
		// A missing attribute yields an empty id, which is then passed to the lookup as is.
		String ruleId = marker.getAttribute("analysisRule",""); //$NON-NLS-1$ //$NON-NLS-2$
		AbstractAnalysisRule rule = (AbstractAnalysisRule) AnalysisProviderManager.getInstance().getAnalysisElement(ruleId);
		String historyId = marker.getAttribute("historyId",""); //$NON-NLS-1$ //$NON-NLS-2$
		
		
		// If no history matches the id, the marker is left unchanged and nothing runs.
		AnalysisHistory history = AnalysisHistoryFactory.instance().getHistory(historyId);
		if (history != null) {
			Collection<AbstractAnalysisResult> results = history.getResults(rule);
			// Total work equals the result count, one unit per fixed result.
			monitor.beginTask(UIMessages.action_quickfix_all_message, results.size());
			for(AbstractAnalysisResult result : results) {
				// Each result of the rule must be a ResourceAnalysisResult, or the cast throws.
				ResourceAnalysisResult crresult = (ResourceAnalysisResult) result;
				quickfix.quickfix(crresult);
				monitor.worked(1);
			}
			monitor.done();
		}
	}
	
	/**
	 * @return the quickfix
	 */
	public IAnalysisQuickFix getQuickfix() {
		return quickfix;
	}
	
	private void updateText() {
		String text = UIMessages.action_quickfix_all;
		setText(text);
		// Tooltip is the label, a colon, then the longer description.
		setToolTipText(text + ": " +UIMessages.action_quickfix_all_tooltip); //$NON-NLS-1$
	}

	/**
	 * The resolution label is the same text set by updateText.
	 */
	public String getLabel() {
		return getText();
	}

}
