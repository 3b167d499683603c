/*
 * Preference page with one checkbox for using five severity levels, saved as a boolean under a
 * fixed key in the core plugin's instance-scope preferences. createContents reads the stored value
 * into the checkbox, and Restore Defaults only clears the box. Apply and OK both write the box's
 * state and then call AnalysisProviderManager.reload.
 */
package com.ibm.rsaz.analysis.core.ui.internal.preferences;

import com.ibm.rsaz.analysis.core.AnalysisCorePlugin;
import com.ibm.rsaz.analysis.core.manager.AnalysisProviderManager;
import com.ibm.rsaz.analysis.core.ui.UIMessages;
import com.ibm.rsaz.analysis.core.ui.model.ProviderModel;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/**
 * Preference page to get settings regarding the severity levels.
 * 
 *
 */
public class AnalysisSeverityLevelsPreferencePage extends PreferencePage implements IWorkbenchPreferencePage, SelectionListener
{
	private Button use5LevelsCheckBox;
	private ProviderModel model;
	
	/**
	 * Help context attached to the page control in createContents.
	 */
	public static final String CONTEXT_HELP_ID = "com.ibm.rsaz.analysis.core.ui.AnalysisSeverityLevelsPreferencePage"; //$NON-NLS-1$
	
	public void widgetDefaultSelected(SelectionEvent event)
	{
	}

	/**
	 * Clicks change nothing here; the box is read only when Apply or OK runs.
	 */
	public void widgetSelected(SelectionEvent e)
	{
		if (e.getSource().equals(use5LevelsCheckBox)) {
		}

	}

	public void init(IWorkbench workbench)
	{
		// Uses the core plugin's store, not the UI plugin's, so the value is kept under the core
		// plugin id.
		setPreferenceStore(new ScopedPreferenceStore(InstanceScope.INSTANCE, AnalysisCorePlugin.getPluginId()));
		setDescription(UIMessages.preference_severity_levels_description);
		model = new ProviderModel(AnalysisProviderManager.getInstance());
	}

	@Override
	protected Control createContents(Composite parent)
	{
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayout(new GridLayout(2, false));

		use5LevelsCheckBox =  new Button(comp, SWT.CHECK);
		use5LevelsCheckBox.setText(UIMessages.preference_use_5_severity_levels);
		use5LevelsCheckBox.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true, 1, 1));
		use5LevelsCheckBox.addSelectionListener(this);
		// getBoolean gives false when the key has never been set, so the box then starts
		// unchecked.
		use5LevelsCheckBox.setSelection(getPreferenceStore().getBoolean("com.ibm.rsaz.analysis.core.analysisSeverityLevels")); //$NON-NLS-1$
		PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), CONTEXT_HELP_ID);
		return comp;
	}
	
	@Override
	protected void performDefaults()
	{
		// the default is stored by Apply or OK, not before
		use5LevelsCheckBox.setSelection(false);
	}

	@Override
	protected void performApply()
	{
		getPreferenceStore().setValue("com.ibm.rsaz.analysis.core.analysisSeverityLevels", use5LevelsCheckBox.getSelection()); //$NON-NLS-1$
		// reload runs after the value is written, so the manager reads the new setting.
		AnalysisProviderManager.getInstance().reload();
	}


	public boolean performOk()
	{
		getPreferenceStore().setValue("com.ibm.rsaz.analysis.core.analysisSeverityLevels", use5LevelsCheckBox.getSelection()); //$NON-NLS-1$
		AnalysisProviderManager.getInstance().reload();
		// Returning true lets the preference dialog close.
		return true;
	}
	
	public String getName()
	{
		return UIMessages.preference_severity_levels_page_name;
	}

}
