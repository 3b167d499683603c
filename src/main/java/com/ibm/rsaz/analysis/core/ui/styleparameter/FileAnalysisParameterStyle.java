package com.ibm.rsaz.analysis.core.ui.styleparameter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

/**
* Style for File objects that open a {@link FileDialog} upon
* a user pressing a button in the style
*/
public class FileAnalysisParameterStyle extends AbstractResourceAnalysisParameterStyle {
	/**
	 * Opens a {@link FileDialog} to select a file on the user's machine.
	 * @param shell the shell with which the created dialog should be associated
	 * @return a {@link String} representing the path to the file represented by this style or null if none was selected
	 */
	public String getPath(Shell shell) {
		// SWT.OPEN asks for an open dialog rather than a save dialog. Null on cancel leaves the
		// field unchanged.
		return new FileDialog(shell,SWT.OPEN).open();
	}
}
