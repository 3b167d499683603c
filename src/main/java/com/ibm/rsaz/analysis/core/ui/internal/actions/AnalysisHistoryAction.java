/*
 * Shows launch history for the analysis launch group; the inherited debug UI class does all the
 * work.
 */
package com.ibm.rsaz.analysis.core.ui.internal.actions;

import org.eclipse.debug.ui.actions.AbstractLaunchHistoryAction;

public class AnalysisHistoryAction extends AbstractLaunchHistoryAction {
	
	public AnalysisHistoryAction() {
		super("com.ibm.rsaz.analysis.core.ui.launchGroup.analysis"); //$NON-NLS-1$
	}
}
