package com.ibm.rsaz.analysis.core.ui.internal.actions;

import org.eclipse.debug.ui.actions.OpenLaunchDialogAction;

/**
 * Opens the launch configuration dialog for analysis configuration
 */
public class OpenAnalysisConfigurations extends OpenLaunchDialogAction{
	/**
	 * Launch group id handed to the dialog action, so the launch dialog opens on the analysis
	 * group.
	 */
	public static final String ID_ANALYSIS_LAUNCH_GROUP = "com.ibm.rsaz.analysis.core.ui.launchGroup.analysis"; //$NON-NLS-1$
	public OpenAnalysisConfigurations() {
		super(ID_ANALYSIS_LAUNCH_GROUP);
	}
}
