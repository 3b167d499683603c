package com.ibm.rsaz.analysis.core.ui.internal.actions;

import com.ibm.rsaz.analysis.core.logging.Log;
import com.ibm.rsaz.analysis.core.ui.internal.launch.AnalysisLaunchConfigurationDelegate;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Re-launches the last analysis launch configuration.
 */
public class AnalyzeLastAction implements IWorkbenchWindowActionDelegate {

	/**
	 * A configuration is relaunched only if it supports this mode. The action is enabled only if
	 * some configuration type supports it.
	 */
	public static final String ANALYZE_MODE = "analyze"; //$NON-NLS-1$

	private IAction fAction;

	/**
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
	 */
	public void dispose() {
	}

	/**
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
	 */
	public void init(IWorkbenchWindow window) {
	}

	/**
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action) {
		try {
			ILaunchConfiguration configuration = getLastLaunch();
			// Does nothing when there was no previous launch or the last configuration no longer
			// supports this mode.
			if (configuration != null && configuration.supportsMode(getMode())) {
				DebugUITools.launch(configuration, getMode());
			}
		} catch (CoreException ce) {
			// Failures while reading or launching the configuration are logged with an empty
			// message, and run returns normally.
			Log.severe("", ce);
		}
	}

	/**
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction,
	 *      org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		// Store the action for future reference
		if (fAction == null) {
			// Enablement is computed only on the first selection event and never recomputed
			// afterwards.
			fAction = action;
			action.setEnabled(existsConfigTypesForMode());
		}

	}

	/**
	 * Determines if there are any config types for the given mode that can be launched.
	 * 
	 * @return whether there are any launch configuration types that support the given mode
	 */
	private boolean existsConfigTypesForMode() {
		ILaunchConfigurationType[] configTypes = DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurationTypes();
		for (int i = 0; i < configTypes.length; i++) {
			ILaunchConfigurationType configType = configTypes[i];
			if (configType.supportsMode(getMode())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the last launch configuration that was launched in this mode.
	 * 
	 * @return last launched configuration in this mode or <code>null</code> if none
	 */
	protected ILaunchConfiguration getLastLaunch() {
		return AnalysisLaunchConfigurationDelegate.getLastLaunch();
	}

	/**
	 * The launch mode of this action
	 * 
	 * @return the analyze launch mode
	 */
	public String getMode() {
		return ANALYZE_MODE;
	}
	
	/**
	 * Return the current launch group identifier
	 * @return identifier
	 */
	public String getLaunchGroupId() {
		// Must match the id passed by AnalysisHistoryAction and AnalysisToolbarAction.
		return "com.ibm.rsaz.analysis.core.ui.launchGroup.analysis"; //$NON-NLS-1$
	}

}
