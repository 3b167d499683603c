/*
 * Exports an analysis history through an export dialog and a background job. The constructor fixes
 * the shell, history and provider, and run hands all three to the dialog. When the user confirms,
 * the job calls the dialog's export with its progress monitor. The action stays disabled until the
 * dialog is dismissed or the job ends, and isEnabled also requires at least one exporter for the
 * provider.
 */
package com.ibm.rsaz.analysis.core.ui.actions;

import com.ibm.rsaz.analysis.core.element.AbstractLightWeightAnalysisElement;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.manager.AnalysisProviderManager;
import com.ibm.rsaz.analysis.core.provider.AbstractAnalysisProvider;
import com.ibm.rsaz.analysis.core.ui.AnalysisUIPlugin;
import com.ibm.rsaz.analysis.core.ui.UIMessages;
import com.ibm.rsaz.analysis.core.ui.internal.dialogs.ExportDialog;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.swt.widgets.Shell;

/**
 * Export action
 */
public class ExportAction extends AbstractResultAction implements ISelectionChangedListener
{
  /**
   * shell
   */
  private Shell shell;
  
  /**
   * Constructor
   * @param shellValue Shell
   * @param analysisHistory history
   * @param analysisProvider provider
   * 
   */
  public ExportAction(Shell shellValue, AnalysisHistory analysisHistory, AbstractAnalysisProvider analysisProvider)
  {
    this.shell = shellValue;

    // The inherited setters only assign while the field is still null, so these first values stay
    // for the life of the action.
    super.setHistory(analysisHistory);
    super.setProvider(analysisProvider);

    super.setText(UIMessages.action_export);
    super.setToolTipText(UIMessages.action_export_tooltip);

    super.setImageDescriptor(AnalysisUIPlugin.getImageDescriptor(UIMessages.action_export_icon));
    super.setDisabledImageDescriptor(AnalysisUIPlugin.getImageDescriptor(UIMessages.action_export_icon_disabled));
  } // ExportAction()
  
  /**
   * Perform action enablement logic for the selected analysis element
   * @param analysisElement the selected analysis element
   */
  @Override
  public void enableForAnalysisElement(AbstractLightWeightAnalysisElement analysisElement)
  {
  } // enableForAnalysisElement()

  /**
   * Run method
   */
  @Override
  public void run()
  {
    // Disabled before the dialog opens so a second export cannot start; each path below turns it
    // back on.
    setEnabled(false);

    final ExportDialog dialog = new ExportDialog(shell, getHistory(), getProvider());

    if(dialog.open() == Dialog.OK)
    {

      Job job = new Job(UIMessages.export_job)
      {
        @Override
        protected IStatus run(IProgressMonitor monitor)
        {
              // Runs on the job's worker thread after the dialog has closed, and the returned
              // status becomes the job's result.
              IStatus status = dialog.export(monitor);
              monitor.worked(7);

          monitor.done();

          ExportAction.this.setEnabled(true);

          return status;
        } // run()
      };

      job.setPriority(Job.SHORT);
      job.setUser(true);
      job.schedule();
    } // if()
    else
    {
      // The dialog was not confirmed, so no job was scheduled and the action is re-enabled here.
      setEnabled(true);
    } // else
  } // run()

  /**
   * Because run calls setEnabled(false), super.isEnabled() keeps this false while an export is
   * pending or running, whatever exporters exist.
   */
  @Override
  public boolean isEnabled()
  {
    // enable the export action, unless disabled, as soon as there are exporters registered
    return super.isEnabled() && !AnalysisProviderManager.getInstance().getExporters(getProvider()).isEmpty();
  }

} // ExportAction class
