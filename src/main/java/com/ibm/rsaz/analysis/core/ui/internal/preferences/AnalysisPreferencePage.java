/*
 * Parent preference page for the analysis settings; it only shows a description label and keeps no
 * preference store or other state.
 */
package com.ibm.rsaz.analysis.core.ui.internal.preferences;

import com.ibm.rsaz.analysis.core.ui.UIMessages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class AnalysisPreferencePage extends PreferencePage implements
		IWorkbenchPreferencePage
{
	/**
	 * Nothing to set up, since the page reads and writes no settings.
	 */
	public void init(IWorkbench workbench)
	{

	}

	@Override
	protected Control createContents(Composite parent)
	{
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayout(new GridLayout());
		Dialog.applyDialogFont(comp);
		new Label(comp, SWT.NONE).setText(UIMessages.preference_parent_page_description);
		return comp;
	}

}
