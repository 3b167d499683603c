package com.ibm.rsaz.analysis.core.ui.internal.actions;

import org.eclipse.debug.ui.actions.AbstractLaunchToolbarAction;

/**
 * Toolbar action to present the analysis launch history.
 */
public class AnalysisToolbarAction extends AbstractLaunchToolbarAction {

	public AnalysisToolbarAction() {
		// Shares the launch group id with AnalysisHistoryAction and AnalyzeLastAction.
		super("com.ibm.rsaz.analysis.core.ui.launchGroup.analysis"); //$NON-NLS-1$
	}

}
