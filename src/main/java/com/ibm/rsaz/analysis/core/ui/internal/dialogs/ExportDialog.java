package com.ibm.rsaz.analysis.core.ui.internal.dialogs;

import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.logging.Log;
import com.ibm.rsaz.analysis.core.manager.AnalysisProviderManager;
import com.ibm.rsaz.analysis.core.provider.AbstractAnalysisProvider;
import com.ibm.rsaz.analysis.core.reporting.IAnalysisWriter;
import com.ibm.rsaz.analysis.core.ui.AnalysisUIPlugin;
import com.ibm.rsaz.analysis.core.ui.UIMessages;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * SWT Dialog to browse and select a result formatter to export an analysis
 * result. It also prompts to browse and enter a file path to store the exported
 * results.
 * 
 */
@SuppressWarnings("restriction") // $JL-SWT$
public class ExportDialog extends TitleAreaDialog implements SelectionListener {

    /**
     * Base file filter for the file dialog
     */
    private static final String BASE_FILE_FILTER = "*."; //$NON-NLS-1$

    /**
     * the CharsetName for this dialog
     */
    private static final String CHARSET_NAME = "UTF-8"; //$NON-NLS-1$

    /**
     * The last selected directory to start the next browse
     */
    private static String browsePath = System.getProperty("user.home"); //$NON-NLS-1$

    /**
     * provider whose results are exported
     */
    private AbstractAnalysisProvider provider;

    /**
     * History that will be exported
     */
    private AnalysisHistory history;

    /**
     * List of exprters available to export
     */
    private org.eclipse.swt.widgets.List exportList;

    /**
     * Text field to show more information about the selected exporter
     */
    private Text exporterDescription;

    /**
     * Destination file for the export
     */
    private Text exportFile;

    /**
     * List of available exporters
     */
    private java.util.List<IAnalysisWriter> exporters;

    /**
     * Button to open a file dialog to browse for the output location of the
     * export
     */
    private Button browseButton;

    /**
     * Currently selected analysis exporter
     */
    private IAnalysisWriter selectedExport;

    /**
     * Currently selected export output file
     */
    private String selectedFile;

    /**
     * Constructor
     * 
     * @param parentShell
     *            the shell
     * @param history
     *            the analysis history
     * @param element
     *            the current selected analysis element
     */
    public ExportDialog(Shell parentShell, AnalysisHistory history, AbstractAnalysisProvider element) {
        super(parentShell);
        this.history = history;
        this.provider = element;
        // The shell style is set here, before the shell exists, so the dialog opens resizable and
        // application modal and keeps the inherited text direction.
        super.setShellStyle(SWT.TITLE | SWT.BORDER | SWT.RESIZE | SWT.APPLICATION_MODAL | getDefaultOrientation());
    }

    /**
     * Constructor
     * 
     * @param parentShell
     *            the shell
     * @param history
     *            the analysis history
     * @param exportersList
     *            the list of exporters associated with this element
     */
    public ExportDialog(Shell parentShell, AnalysisHistory history, java.util.List<IAnalysisWriter> exportersList) {
        super(parentShell);
        this.history = history;
        // With no provider, the exporter receives null as its provider on export, and only the
        // supplied list is offered.
        this.provider = null;
        this.exporters = exportersList;
        super.setShellStyle(SWT.TITLE | SWT.BORDER | SWT.RESIZE | SWT.APPLICATION_MODAL | getDefaultOrientation());
    }

    /**
     * {@inheritDoc}
     * 
     * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
     */
    @Override
    public void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(UIMessages.export_dialog_title);
    }

    /**
     * {@inheritDoc}
     * 
     * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        // Setting the title and description in the dialog
        setTitle(UIMessages.export_dialog_title_detail);
        setMessage(UIMessages.export_dialog_description);

        Composite comp = new Composite(parent, SWT.NONE);
        comp.setLayout(new GridLayout(1, false));
        comp.setLayoutData(new GridData(GridData.FILL_BOTH));

        Label exporterLabel = new Label(comp, SWT.NONE);
        // TextProcessor.process adds direction markers only in bidirectional locales; elsewhere
        // the label text is unchanged.
        exporterLabel.setText(TextProcessor.process(UIMessages.export_select_exporter));

        exportList = new List(comp, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        exportList.setLayoutData(new GridData(GridData.FILL_BOTH));

        // The manager is asked only when the first constructor was used; a list passed to the
        // second constructor is used as given.
        if (exporters == null) {
            exporters = AnalysisProviderManager.getInstance().getExporters(provider);
        }

        // Items are added in the list's own order, so a list index is also an index into
        // exporters, which the selection handlers rely on.
        for (IAnalysisWriter exporter : exporters) {
            exportList.add(exporter.getLabel());
        }
        exportList.addSelectionListener(this);

        Label descriptionLabel = new Label(comp, SWT.NONE);
        descriptionLabel.setText(UIMessages.export_show_description);
        exporterDescription = new Text(comp, SWT.BORDER | SWT.WRAP | SWT.READ_ONLY | SWT.V_SCROLL);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        // Fixed 75 pixel height keeps long descriptions from growing the dialog; the vertical
        // scroll bar covers the overflow.
        gd.heightHint = 75;
        exporterDescription.setLayoutData(gd);

        // by default, I select the first one
        if (exportList.getItemCount() > 0) {
            // Select the very first element
            exportList.select(0);
            // Index 0 matches the item just selected because the list was filled in the same
            // order.
            IAnalysisWriter export = exporters.get(0);
            exporterDescription.setText(export.getDescription());
        }

        Label fileLabel = new Label(comp, SWT.NONE);
        fileLabel.setText(UIMessages.export_select_file);

        Composite buttonComp = new Composite(comp, SWT.NONE);
        buttonComp.setLayout(new GridLayout(2, false));
        buttonComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        exportFile = new Text(buttonComp, SWT.BORDER | SWT.SINGLE);
        exportFile.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        browseButton = new Button(buttonComp, SWT.PUSH);
        browseButton.setText(UIMessages.export_browse_button);
        browseButton.addSelectionListener(this);
        browseButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));

        return comp;
    }

    /**
     * {@inheritDoc}
     * 
     * @see org.eclipse.jface.dialogs.Dialog#buttonPressed(int)
     */
    @Override
    protected void buttonPressed(int buttonId) {
        // OK closes the dialog only when an exporter is selected and a non-empty path is entered.
        if (buttonId == Dialog.OK) {

            // selected exporter
            int index = exportList.getSelectionIndex();
            if (index >= 0) {
                this.selectedExport = exporters.get(index);
            }
            // selected file
            this.selectedFile = exportFile.getText();

            // most important selected elements
            if (index < 0 || selectedFile.length() <= 0) {
                // Returning without okPressed keeps the dialog open; selectedExport may already be
                // set from the index above.
                return;
            }

            // Update the export folder before the ok is pressed
            // locate the file separator and find the next standard path
            char backSlash = '\\';
            char forwardSlash = '/';
            int backIndex = selectedFile.lastIndexOf(backSlash);
            int forwardIndex = selectedFile.lastIndexOf(forwardSlash);
            // Whichever separator comes last wins, so mixed paths work: "C:\out/dir\r.xml" gives
            // backIndex 10, forwardIndex 6, folder "C:\out/dir".
            int lastToken = ((backIndex > forwardIndex) ? backIndex : forwardIndex);
            String folder = "";//$NON-NLS-1$
            // A bare file name has no separator, so the stored export directory is left as it was.
            if (lastToken != -1) {
                folder = selectedFile.substring(0, lastToken);
                // Stored in the history's provider properties before okPressed closes the dialog.
                history.getProviderPropertyHash().put("exportdirectory", folder); //$NON-NLS-1$
            }
            okPressed();
        } else if (buttonId == Dialog.CANCEL) {
            cancelPressed();
        }
    }

    /**
     * {@inheritDoc}
     * 
     * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
     */
    public void widgetSelected(SelectionEvent e) {
        // The dialog listens to both the list and the browse button, so the source tells them
        // apart.
        if (e.getSource().equals(exportList)) {
            int index = exportList.getSelectionIndex();

            // The selection index is used directly as an exporter index, so an item must be
            // selected.
            IAnalysisWriter export = exporters.get(index);

            exporterDescription.setText(export.getDescription());
        } else if (e.getSource().equals(browseButton)) {
            // The browse filter and the added suffix both come from the exporter selected in the
            // list.
            int index = exportList.getSelectionIndex();
            IAnalysisWriter export = exporters.get(index);
            FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
            String fileExtension = export.getFileType();
            // The filter is "*." plus the file type, e.g. type "xml" gives "*.xml".
            dialog.setFilterExtensions(new String[] { BASE_FILE_FILTER + fileExtension });
            dialog.setFilterPath(browsePath);
            // open returns null on cancel, leaving the text field and browse folder unchanged.
            String path = dialog.open();
            if (path != null) {
                // browsePath is static, so the next dialog in the same session starts browsing in
                // this folder.
                browsePath = dialog.getFilterPath();
                // The dot and type are appended only when missing: "report" becomes "report.xml";
                // a name already ending in the type, even without a dot, is kept.
                if (!path.endsWith(fileExtension)) {
                    StringBuilder sb = new StringBuilder(path);
                    sb.append('.');
                    sb.append(fileExtension);
                    path = sb.toString();
                }
                exportFile.setText(path);
            }
        }
    }

    /**
     * {@inheritDoc}
     * 
     * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
     */
    public void widgetDefaultSelected(SelectionEvent e) {
    }

    /**
     * <p>
     * <b>This method can only be invoked after the dialog has been closed.</b>
     * </p>
     * 
     * @return the file to which the previous export was stored
     */
    public String getExportPath() {
        // Holds the text from the last OK press, or null if OK never got this far; after export it
        // holds the final path with suffix and folder added.
        return selectedFile;
    }

    /**
     * @return the folder that should be opened by default on the next browse
     */
    public String getExportFolder() {
        // Returns the static browse folder shared by all dialogs, not the folder stored in the
        // history.
        return browsePath;
    }

    /**
     * export the elements
     * 
     * @param monitor
     * @return the status of the export, an error if the file could not be written
     */
    public IStatus export(IProgressMonitor monitor) {
        // Incorporate the extension
        String fileExtension = this.selectedExport.getFileType();
        // Needs an accepted OK, so that selectedExport and selectedFile are set. Same suffix rule
        // as browsing: "out" with type "csv" becomes "out.csv".
        if (!this.selectedFile.endsWith(fileExtension)) {
            StringBuilder sb = new StringBuilder(this.selectedFile);
            sb.append('.');
            sb.append(fileExtension);
            this.selectedFile = sb.toString();
        }

        // Ensure that a relative file path is taken in the last selected directory
        if (!new File(this.selectedFile).isAbsolute()) {
            // Relative names resolve against the last browse folder, not the working directory:
            // "out.csv" with "/home/u" becomes "/home/u/out.csv". 46 is only the initial capacity.
            StringBuilder sb = new StringBuilder(46);
            sb.append(browsePath);
            sb.append(File.separator);
            sb.append(this.selectedFile);
            this.selectedFile = sb.toString();
        }

        FileOutputStream fos = null;
        OutputStreamWriter fw = null;
        BufferedWriter bWriter = null;
        // The status stays OK unless opening, writing or closing the buffered writer fails.
        IStatus status = Status.OK_STATUS;
        try {
            // Three work units: before opening the file, once the writer chain is built, and after
            // the exporter returns.
            monitor.worked(1);
            fos = new FileOutputStream(this.selectedFile);
            // Output is always UTF-8, regardless of the platform's default encoding.
            fw = new OutputStreamWriter(fos, CHARSET_NAME);
            bWriter = new BufferedWriter(fw);

            monitor.worked(1);
            selectedExport.export(monitor, bWriter, this.history, this.provider, selectedExport.getLabel());
            monitor.worked(1);
        } catch (IOException e) {
            Log.severe(e.getLocalizedMessage(), e);
            status = new Status(IStatus.ERROR, AnalysisUIPlugin.getPluginId(), e.getLocalizedMessage(), e);
        } finally {
            // Closing the buffered writer flushes pending text, so a failure here loses data and
            // is reported as an error status.
            if (bWriter != null) {
                try {
                    bWriter.close();
                } catch (IOException e1) {
                    Log.severe(e1.getLocalizedMessage(), e1);
                    status = new Status(IStatus.ERROR, AnalysisUIPlugin.getPluginId(), e1.getLocalizedMessage(), e1);
                }
            }
            // These closes cover a chain that was only partly built; their failures are logged
            // without changing the status.
            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException e1) {
                    Log.severe(e1.getLocalizedMessage(), e1);
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    Log.severe(e1.getLocalizedMessage(), e1);
                }
            }
        }
        return status;
    }
}
