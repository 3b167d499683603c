package com.ibm.rsaz.analysis.core.ui.styleparameter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Style for Folder objects that open a {@link DirectoryDialog} upon
 * a user pressing a button in the style
 */
public class FolderAnalysisParameterStyle extends AbstractResourceAnalysisParameterStyle {
		
	/**
	 * Opens a {@link DirectoryDialog} to select a folder on the user's machine.
	 * @param shell the shell with which the created dialog should be associated
	 * @return a {@link String} representing the path to the folder represented by this style or null if none was selected
	 */
	public String getPath(Shell shell) {
		// Returns null on cancel, and the caller then keeps the field's current text.
		return new DirectoryDialog(shell,SWT.OPEN).open();
	}

}
