/*
 * Imports saved analysis results as analysis histories. run disables the action, lets the user
 * pick several files in a native dialog, and then always schedules a job. The job takes each
 * chosen file through three stages: read the result, turn it into a history, and notify the
 * history factory's listeners. Read and import failures are logged and the next file is tried. If
 * any file failed, the job's result carries the error code, and a job listener then shows an error
 * box on the UI thread.
 */
package com.ibm.rsaz.analysis.core.ui.actions;

import com.ibm.common.components.staticanalysis.core.exceptions.SAResultException;
import com.ibm.common.components.staticanalysis.core.results.ISAResult;
import com.ibm.common.components.staticanalysis.core.results.SAResultsFactory;
import com.ibm.common.components.staticanalysis.internal.core.results.exporters.SAResultCSVExporter;
import com.ibm.common.components.staticanalysis.internal.core.results.exporters.SAResultExporter;
import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.rsaz.analysis.core.AnalysisCorePlugin;
import com.ibm.rsaz.analysis.core.CoreMessages;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.history.AnalysisHistoryFactory;
import com.ibm.rsaz.analysis.core.internal.history.importer.SAAnalysisHistoryImporter;
import com.ibm.rsaz.analysis.core.internal.history.importer.exception.SAAnalysisHistoryImporterException;
import com.ibm.rsaz.analysis.core.ui.AnalysisUIPlugin;
import com.ibm.rsaz.analysis.core.ui.UIMessages;

import java.io.File;
import java.util.Arrays;
import java.util.Date;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Import action
 */
public class ImportAction extends AbstractHistoryAction implements ISelectionChangedListener
{
  /**
   * Constructor
   */
  public ImportAction()
  {
    super.setText(UIMessages.action_import);
    super.setToolTipText(UIMessages.action_import_tooltip);

    super.setImageDescriptor(AnalysisUIPlugin.getImageDescriptor(UIMessages.action_import_icon));
    super.setDisabledImageDescriptor(AnalysisUIPlugin.getImageDescriptor(UIMessages.action_import_icon_disabled));
  } // ImportAction()

  /**
   * Run method
   */
  @Override
  public void run()
  {
    setEnabled(false);

    final Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();

    // SWT.MULTI allows several files to be chosen; getFileNames returns them as bare names without
    // their folder.
    final FileDialog dialog = new FileDialog(shell, SWT.OPEN | SWT.MULTI);
    dialog.setFilterPath(ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString());
    // The filter offers only the result exporter's extension, while the check in the job also
    // accepts the CSV exporter's.
    dialog.setFilterExtensions(new String[] { String.format("*%s", SAResultExporter.getExtension()) });
    // The return value is not checked, so the job is scheduled even after a cancel; with no file
    // names it begins a zero-tick task and only re-enables the action.
    dialog.open();

    Job job = new Job("")
    {
      // Progress ticks given to each file, one per stage.
      private static final int SUB_TASKS = 3;

      @Override
      protected IStatus run(IProgressMonitor monitor)
      {
        try
        {
          // Total work is three ticks per chosen file, so 4 files give 12; ticks then counts down
          // what is still unreported, so a failure can report the rest of that file's share.
          int ticks = dialog.getFileNames().length * SUB_TASKS;
          monitor.beginTask(UIMessages.import_job, ticks);

          IStatus ret = Status.OK_STATUS;

          boolean hasErrors = false;
          for(String fileName : dialog.getFileNames())
          {
            if(monitor.isCanceled())
            {
              // Files not yet processed are dropped; the finally block still re-enables the
              // action.
              return Status.CANCEL_STATUS;
            } // if()

            // The bare name is joined to the dialog's filter path, the folder the files were
            // picked from.
            String selected = String.format("%s%c%s", dialog.getFilterPath(), File.separatorChar, fileName);

            // Files with any other ending are skipped and report none of their three ticks.
            if(selected != null && (selected.endsWith(SAResultExporter.getExtension()) || selected.endsWith(SAResultCSVExporter.getExtension())))
            {
              try
              {
                monitor.subTask(NLS.bind(UIMessages.import_job_stage1, fileName));
                ISAResult result = SAResultsFactory.getInstance().createResult(Arrays.asList(new String[] { selected }));
                monitor.worked(1);
                ticks--;

                monitor.subTask(NLS.bind(UIMessages.import_job_stage2, result.getName(), new SimpleDateFormat(CoreMessages.history_timestamp_format).format(new Date(result.getTimestamp()))));
                AnalysisHistory history = SAAnalysisHistoryImporter.getInstance().importHistory(result);
                monitor.worked(1);
                ticks--;

                monitor.subTask(UIMessages.import_job_stage3);
                // The same history goes to the factory's listeners twice, first with 0 and then
                // with 1.
                AnalysisHistoryFactory.instance().fireListeners(history, 0);
                AnalysisHistoryFactory.instance().fireListeners(history, 1);
                monitor.worked(1);
                ticks--;
              } // try
              catch(SAResultException e)
              {
                // Only these two exception types are caught for each file; any other exception
                // ends the job, and the finally block still re-enables the action.
                ticks = updateMonitorOnException(monitor, ticks);
                hasErrors = true;
                AnalysisCorePlugin.log(e);
              } // catch(SAResultException e)
              catch(SAAnalysisHistoryImporterException e)
              {
                ticks = updateMonitorOnException(monitor, ticks);
                hasErrors = true;
                AnalysisCorePlugin.log(e);
              } // catch(SAAnalysisHistoryImporterException e)
            } // if()
          } // for()
          monitor.done();
          ImportAction.this.setEnabled(true);

          if(hasErrors)
          {
            // Keeps the severity, plugin, message and exception of OK_STATUS and sets only the
            // code to Status.ERROR, which is what the done listener tests.
            ret = new Status(ret.getSeverity(), ret.getPlugin(), Status.ERROR, ret.getMessage(), ret.getException());
          }

          return ret;
        } // try
        finally
        {
          // Runs on every exit, including the cancel return and uncaught exceptions.
          ImportAction.this.setEnabled(true);
        } // finally
      } // run()

      /**
       * Update monitor when exception is thrown 
       * @param monitor IProgressMonitor
       * @param ticks int ticks
       * @return int the remaining tick number after update
       */
      private int updateMonitorOnException(IProgressMonitor monitor, int ticks)
      {
        // At the start of each file the remaining ticks are a multiple of three, so ticks %
        // SUB_TASKS is the failing file's unreported share, and zero means it has reported none.
        // With 2 files (6 ticks), a stage 1 failure gives 6 % 3 = 0, so 3 are worked and 3 remain;
        // a stage 2 failure (5 left) gives 2, again leaving 3.
        int worked = ticks % SUB_TASKS != 0? ticks % SUB_TASKS: SUB_TASKS;
        
        monitor.worked(worked);
        
        ticks -= worked;
        
        return ticks;
      }
    };

    job.setPriority(Job.SHORT);
    job.setUser(true);
    job.addJobChangeListener(new JobChangeAdapter()
    {
      @Override
      public void done(IJobChangeEvent event)
      {
        // Checks the status code rather than the severity, matching how the job marks a failed
        // import.
        if(event.getJob().getResult().getCode() == Status.ERROR)
        {
          onError();
        } // if()
      }
    });
    job.schedule();
  } // run()
  
  /**
   * Display error dialog upon import error 
   */
  private void onError()
  {
    // done may run on the thread that ran the job, and SWT widgets must be created on the UI
    // thread, so the box is queued there.
    Display.getDefault().asyncExec(new Runnable()
    {
      @Override
      public void run()
      {
        MessageBox mb = new MessageBox(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), SWT.ICON_ERROR | SWT.OK);
        mb.setMessage(UIMessages.import_job_error_message);
        mb.setText(UIMessages.import_job_message_box_title);
        mb.open();
      }
    });
  } 
  
  @Override
  public void enableForAnalysisHistory(boolean isAnalysisHistory)
  {
    // The argument is ignored; the action is enabled for any selection.
    this.setEnabled(true);
  }

} // ImportAction class
