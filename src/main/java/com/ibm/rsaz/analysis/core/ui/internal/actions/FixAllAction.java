/*
 * Enables and runs a Fix All quick fix for a single rule. The enable check resolves the rule from
 * a rule or result element and reads its QUICKFIXALL parameter, whose value is an index into the
 * parameter's combo values naming a quick fix id. Running takes the first selected element,
 * resolves the rule, and schedules a background job. That job applies the chosen fix to each
 * visible result of the rule in the history.
 */
package com.ibm.rsaz.analysis.core.ui.internal.actions;

import com.ibm.rsaz.analysis.core.CoreMessages;
import com.ibm.rsaz.analysis.core.element.AbstractLightWeightAnalysisElement;
import com.ibm.rsaz.analysis.core.element.AnalysisParameter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.history.AnalysisHistoryElement;
import com.ibm.rsaz.analysis.core.logging.Log;
import com.ibm.rsaz.analysis.core.quickfix.IAnalysisQuickFix;
import com.ibm.rsaz.analysis.core.result.AbstractAnalysisResult;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;
import com.ibm.rsaz.analysis.core.ui.AnalysisUIPlugin;
import com.ibm.rsaz.analysis.core.ui.UIMessages;
import com.ibm.rsaz.analysis.core.ui.actions.AbstractResultAction;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;

public class FixAllAction extends AbstractResultAction {

	public FixAllAction() {
		super.setText(UIMessages.action_quickfix_all);
		super.setToolTipText(UIMessages.action_quickfix_all_tooltip);
		super.setImageDescriptor(AnalysisUIPlugin.getImageDescriptor(UIMessages.action_quickfix_icon));
		super.setDisabledImageDescriptor(AnalysisUIPlugin.getImageDescriptor(UIMessages.action_quickfix_icon_disabled));
	}
	
	/**
	 * @see com.ibm.rsaz.analysis.core.ui.actions.AbstractResultAction#enableForAnalysisElement(com.ibm.rsaz.analysis.core.element.AbstractLightWeightAnalysisElement)
	 */
	public void enableForAnalysisElement(AbstractLightWeightAnalysisElement element) {
		// Stays null for element types other than 3 and 4, which disables the action.
		AbstractAnalysisRule rule = null;
		// 3 = rule element, 4 = result element
		if (element.getElementType() == 3) {
			rule = (AbstractAnalysisRule) element;
		} else if (element.getElementType() == 4) {
			AbstractAnalysisResult result = (AbstractAnalysisResult) element;
			rule = (AbstractAnalysisRule) result.getOwner();
		}
		
		// Disable where the rule cannot fix all or no quick fix is selected for Fix All
		String id = null;
		if (rule != null) {
			AnalysisParameter param = rule.getParameter("QUICKFIXALL"); //$NON-NLS-1$
			if (param != null) {
				// The stored value is a numeric string index, so a value of "2" selects the third
				// combo entry as the fix id.
				id = param.getComboValues().get(Integer.parseInt(param.getValue()));
				// The quick fix id equal to the none message disables the action even when the
				// rule has quick fixes.
				setEnabled(((rule != null) && rule.canQuickFixAll() && rule.hasQuickFixes() && !CoreMessages.quickfix_none.equals(id)));				
			} else {
				setEnabled(false);
			}
		} else {
			setEnabled(false);
		}
	}
	
	/**
	 * @see com.ibm.rsaz.analysis.core.ui.actions.AbstractResultAction#run()
	 */
	public void run() {
		// Only the first selected element is used; any further selection is ignored.
		IStructuredSelection selection = (IStructuredSelection)getSelection();
		final Object obj = selection.getFirstElement();
		
		// Other element types schedule no job.
		if (obj instanceof AnalysisHistoryElement || obj instanceof AbstractAnalysisResult) {
			Job job = new Job(UIMessages.action_quickfix_all_message)
			{
				protected IStatus run(IProgressMonitor monitor) 
				{
					try {
						AbstractAnalysisRule rule = null;
						AnalysisHistory history = getHistory();
						if (obj instanceof AnalysisHistoryElement) {
							// This action is run from a menu inside the results view
							final AnalysisHistoryElement ahe = (AnalysisHistoryElement) obj;
							// The history maps the history element back to its analysis element,
							// which is cast to a rule.
							rule = (AbstractAnalysisRule) history.getAnalysisElement(ahe);
						} else {
							// This action is run from an action inside the results view
							// and the user selected an individual result
							final AbstractAnalysisResult result = (AbstractAnalysisResult) obj;
							rule = (AbstractAnalysisRule) result.getOwner();
						}
						if (rule != null) {
							Collection<AbstractAnalysisResult> results = history.getResults(rule);
							
							// Total work is one unit per result, whether or not the result is
							// visible.
							monitor.beginTask(UIMessages.action_quickfix_all_message, results.size());
							
							final AnalysisParameter param = rule.getParameter("QUICKFIXALL"); //$NON-NLS-1$
							if (param != null) {
								String paramValue = param.getValue();
								for (final AbstractAnalysisResult result : results) {
									// Hidden results are skipped, but they still count as worked.
									if (result.isVisible()) {
										String id = param.getComboValues().get(Integer.parseInt(paramValue));
										final IAnalysisQuickFix quickfix = rule.getQuickFix(id);
										// syncExec runs the fix on the UI thread and blocks the
										// job until it returns, so fixes are applied one at a time
										// in result order.
										Display.getDefault().syncExec(new Runnable() {
											public void run() {
												quickfix.quickfix(result);
											}
										});
									}
									monitor.worked(1);
								}
							}
						}
						// Also reached when the rule or its parameter is missing, ending the task
						// without fixing anything.
						monitor.done();
					} catch (Exception e) {
						// Any exception from the lookup or from a fix stops the remaining results
						// and is only logged.
						Log.severe(CoreMessages.bind(CoreMessages.execute_analyzeProvider_failure, "Testing"), e); //$NON-NLS-1$
					}

					// Always reports OK, so failures appear only in the log.
					return Status.OK_STATUS;
				}
			};
			// Marks the job as user-initiated, so the platform shows its progress to the user.
			job.setUser(true);
			job.schedule();
		}
	}
}
