/*
 * Builds a launch-configuration tab where the user picks what the analysis runs on: the whole
 * workspace, one resource working set, or a checked subset of open projects. createControl lays
 * out three radio buttons, a working-set table and a checkbox project table. widgetSelected routes
 * each button press to enableAll, enableWorkingSetList or enableProjectList, which keep the
 * buttons mutually exclusive and enable only the matching table. performApply writes the choice as
 * an integer mode in "analysisInput" plus name lists, initializeFrom reads them back into the
 * widgets, and isValid blocks a run with an empty selection. Images made for table rows and the
 * tab icon are collected in toDispose and released in dispose.
 */
package com.ibm.rsaz.analysis.core.ui.internal.launch;

import com.ibm.rsaz.analysis.core.logging.Log;
import com.ibm.rsaz.analysis.core.ui.AnalysisUIPlugin;
import com.ibm.rsaz.analysis.core.ui.UIMessages;

import java.text.Collator;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkingSet;
import org.eclipse.ui.IWorkingSetManager;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.ICommonFilterDescriptor;
import org.eclipse.ui.navigator.INavigatorContentService;
import org.eclipse.ui.navigator.INavigatorFilterService;
import org.eclipse.ui.navigator.NavigatorContentServiceFactory;

/**
 * Tab used to enter the configuration of an execution.
 */
public class InputTab extends AbstractLaunchConfigurationTab implements SelectionListener {
    
    /** The working set page ID */
    private final static String RESOURCE_WORKINGSET_PAGE = "org.eclipse.ui.resourceWorkingSetPage"; //$NON-NLS-1$
    
    /** Context help ID */
    public final static String CONTEXT_HELP_ID = "com.ibm.rsaz.analysis.core.ui.InputTab"; //$NON-NLS-1$
    
    /** Analyze all radio button */
    private Button radioAll;
    
    /** Working set radio button */
    private Button radioWorkingSet;
    
    /** Project radio button */
    private Button radioProjects;
    
    /** Table with the working set entries */
    private Table workingSetList;
    
    /** Table with the projects entries */
    private Table projectList;

    /** Cache to all the images*/
    private final List<Image> toDispose = new ArrayList<Image>();
    
    /** (inheritDoc)
     * @see org.eclipse.debug.ui.ILaunchConfigurationTab#createControl(org.eclipse.swt.widgets.Composite)
     */
    public void createControl(Composite parent) {
        // The single-column grid stacks each radio button directly above its table, and setControl
        // registers this composite as the tab's control with the launch dialog.
        Composite content = new Composite(parent, SWT.NONE); 
        content.setLayout(new GridLayout(1, false));
        content.setLayoutData(new GridData(GridData.FILL_BOTH));
        setControl(content);
        
        // Analyze all radio button + list
        this.radioAll = new Button(content, SWT.RADIO);
        // Whole-workspace mode is the initial state, which is why createProjectGroup leaves the
        // project table disabled.
        this.radioAll.setSelection(true);
        this.radioAll.setText(UIMessages.input_radio_all);
        this.radioAll.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // All three buttons share this tab as their listener, so widgetSelected tells them apart
        // by event source.
        this.radioAll.addSelectionListener(this);
        
        // Workingset group
        this.radioWorkingSet = new Button(content, SWT.RADIO);
        this.radioWorkingSet.setText(UIMessages.input_radio_workingSet);
        this.radioWorkingSet.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        this.radioWorkingSet.addSelectionListener(this);
        // The table is created right after its radio button so the grid layout places it beneath
        // that button.
        createWorkingSetGroup(content);
        
        // Project group
        this.radioProjects = new Button(content, SWT.RADIO);
        this.radioProjects.setSelection(false);
        this.radioProjects.setText(UIMessages.input_radio_projects);
        this.radioProjects.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        this.radioProjects.addSelectionListener(this);
        createProjectGroup(content);
        
        // Context help
        PlatformUI.getWorkbench().getHelpSystem().setHelp(content, CONTEXT_HELP_ID);
    }

    /**
     * Creates the group used by the user to select the working sets
     * @param content the content that is going to be added.
     */
    private void createWorkingSetGroup(Composite content) {
        // SWT.SINGLE lets at most one working set be selected, so performApply stores a list of at
        // most one name.
        this.workingSetList = new Table(content, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.SINGLE);
        GridData data = new GridData(GridData.FILL_BOTH);
        // heightHint gives the table a fixed preferred height, and horizontalIndent sets it in
        // under its radio button.
        data.heightHint = 210;
        data.horizontalIndent = 25;
        this.workingSetList.setLayoutData(data);
        // Selecting a row fires widgetSelected, which only refreshes the dialog because the source
        // is not a radio button.
        this.workingSetList.addSelectionListener(this);
        // Populate the working set
        IWorkingSetManager wsMgr = AnalysisUIPlugin.getDefault().getWorkbench().getWorkingSetManager();
        IWorkingSet[] workingSets = wsMgr.getWorkingSets();
        for (int iCtr = 0; iCtr < workingSets.length; iCtr++) {
            // Only working sets whose ID equals the resource working set page ID are listed; the
            // comparison uses the default locale's Collator rather than String.equals.
            if (Collator.getInstance().equals(RESOURCE_WORKINGSET_PAGE, workingSets[iCtr].getId())) {
                TableItem item = new TableItem(this.workingSetList, SWT.NONE);
                item.setText(workingSets[iCtr].getName());
                // Each row image is newly created from the descriptor, so it is added to toDispose
                // and released in dispose.
                Image image = workingSets[iCtr].getImageDescriptor().createImage();
                this.toDispose.add(image);
                item.setImage(image);
            }
        }
    }
    
    /**
     * Creates the group used by the user to select the projects
     * @param content the content that is going to be added.
     */
    @SuppressWarnings("restriction")
    private void createProjectGroup(Composite content) {
        // SWT.CHECK gives each row a checkbox; the checked rows, not the selected row, make up the
        // project choice.
        this.projectList = new Table(content, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.SINGLE | SWT.CHECK);
        GridData data = new GridData(GridData.FILL_BOTH);
        data.heightHint = 80;
        data.horizontalIndent = 25;
        this.projectList.setLayoutData(data);
        this.projectList.addSelectionListener(this);

        // Populate the list (Reproduce the logic of the Project View) 
        TableViewer viewer = new TableViewer(this.projectList);
        // A Project Explorer content service supplies the filters that view uses, so this list
        // hides the projects the Project Explorer would hide.
        final INavigatorContentService contentService = NavigatorContentServiceFactory.INSTANCE.createContentService("org.eclipse.ui.navigator.ProjectExplorer"); //$NON-NLS-1$
        final INavigatorFilterService filterService = contentService.getFilterService();
        final ICommonFilterDescriptor[] filters = filterService.getVisibleFilterDescriptors();
        final IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
        final ArrayList<Throwable> thrown = new ArrayList<Throwable>();
        for (IProject project : projects) {
            // Closed projects are skipped entirely.
            if (project.isOpen()) {
                boolean select = true;
                for (final ICommonFilterDescriptor filter : filters) {
                    try {
                        // A project is dropped as soon as one active filter rejects it; filters
                        // whose ID contains the nested-resources marker are ignored, so they never
                        // hide a project.
                        if (filterService.isActive(filter.getId()) && !filter.getId().contains("org.eclipse.ui.navigator.resources.nested") && !filterService.getViewerFilter(filter).select(viewer, ResourcesPlugin.getWorkspace().getRoot(), project)) { //$NON-NLS-1$
                            select = false;
                            break;
                        }
                    } catch (Throwable t) {
                        // A failing filter does not stop the scan; the error is recorded and the
                        // project is still listed unless another filter rejects it.
                        thrown.add(t);
                    }
                }
                if (select) {
                    TableItem item = new TableItem(this.projectList, SWT.CHECK);
                    item.setText(project.getName());
                    item.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_PROJECT));
                }
            }
        }
        // All recorded failures are wrapped in one MultiStatus and logged as a single warning
        // rather than one per filter.
        if (!thrown.isEmpty()) {
            MultiStatus ms = new MultiStatus(AnalysisUIPlugin.getPluginId(), 0, UIMessages.INPUT_TAB_ERROR_, null);
            for (Throwable t : thrown) {
                ms.add(new Status(Status.ERROR, AnalysisUIPlugin.getPluginId(), t.getMessage(), t));
            }
            Log.warning(UIMessages.INPUT_TAB_ERROR_, getClass(), new CoreException(ms));
        }
        // The content service is only needed while building the list and is disposed here.
        contentService.dispose();
        // The table starts disabled to match the initially selected whole-workspace button.
        this.projectList.setEnabled(false);
    }
    
    /** (inheritDoc)
     * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
     */
    public void widgetDefaultSelected(SelectionEvent e) { /*Nothing to do*/ }

    /** (inheritDoc)
     * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
     */
    public void widgetSelected(SelectionEvent e) {
        // Events from the two tables match none of the buttons and go straight to the dialog
        // refresh below.
        if (e.getSource().equals(this.radioAll)) {
            enableAll();
        } if (e.getSource().equals(this.radioWorkingSet)) {
            enableWorkingSetList();
        } else if (e.getSource().equals(this.radioProjects)) {
            enableProjectList();
        }
        // updateLaunchConfigurationDialog makes the dialog re-run isValid and refresh its buttons
        // after each change.
        updateLaunchConfigurationDialog();
    }

    /**
     * Selects the radio button to select all the projects of the workspace
     */
    private void enableAll() {
        // All three buttons are set explicitly because initializeFrom also calls these methods,
        // and no radio event is involved there to switch the others off.
        this.radioAll.setSelection(true);
        this.radioWorkingSet.setSelection(false);
        this.radioProjects.setSelection(false);
        this.radioAll.forceFocus();
        this.projectList.setEnabled(false);
        this.workingSetList.setEnabled(false);
        this.workingSetList.setEnabled(false);
        this.projectList.setEnabled(false);
        // Project checks are cleared on leaving project mode, so a later return to it starts with
        // nothing checked unless initializeFrom restores the saved names.
        this.projectList.deselectAll();
        TableItem[] items = projectList.getItems();
        for (int jCtr = 0; jCtr < items.length; jCtr++) {
            items[jCtr].setChecked(false);   
        }
    }
    
    /**
     * Selects the radio button to select working sets
     */
    private void enableWorkingSetList() {
        this.radioAll.setSelection(false);
        this.radioWorkingSet.setSelection(true);
        this.radioProjects.setSelection(false);
        this.radioWorkingSet.forceFocus();
        this.projectList.setEnabled(false);
        this.workingSetList.setEnabled(true);
        this.workingSetList.setEnabled(true);
        projectList.setEnabled(false);
        // The working-set row selection is kept here; only the project checks are cleared.
        projectList.deselectAll();
        TableItem[] items = projectList.getItems();
        for (int jCtr = 0; jCtr < items.length; jCtr++) {
            items[jCtr].setChecked(false);   
        }
        // Any child controls of the project table are disabled along with it.
        Control[] controls = projectList.getChildren();
        for (int jCtr = 0; jCtr < controls.length; jCtr++) {
            controls[jCtr].setEnabled(false);
        }
    }
    
    /**
     * Selects the radio button to select individual projects
     */
    private void enableProjectList() {
        this.radioAll.setSelection(false);
        this.radioWorkingSet.setSelection(false);
        this.radioProjects.setSelection(true);
        this.radioProjects.forceFocus();
        this.projectList.setEnabled(true);
        this.workingSetList.setEnabled(false);
        this.workingSetList.setEnabled(false);
        this.projectList.setEnabled(true);
        // Leaving working-set mode drops its row selection, while the project checks are kept.
        this.workingSetList.deselectAll();
        Control[] controls = projectList.getChildren();
        for (int jCtr = 0; jCtr < controls.length; jCtr++) {
            controls[jCtr].setEnabled(true);   
        }
    }
   
    /**
     * Selects the working sets indicates for the launch configuration
     * @param list the list of working set.
     */
    private void selectWorkingSet(List<String> list) {
        // For each row, every saved name is compared and a match selects that row; names with no
        // matching row are ignored.
        TableItem[] items = this.workingSetList.getItems();
        for (int jCtr = 0; jCtr < items.length; jCtr++) {
            int size = list.size();
            for (int iCtr = 0; iCtr < size; iCtr++) {
                if (Collator.getInstance().equals(items[jCtr].getText(), list.get(iCtr))) {
                    this.workingSetList.select(jCtr);
                }
            }
        }
    }
    
    /**
     * Checks the projects indicated for the launch configuration
     * @param list the list of string with the projects.
     */
    private void selectProjects(List<String> list) {
        // All checks are cleared first so the result reflects only the saved list; for example,
        // saved names ["a","c"] over rows a, b, c leave a and c checked and b unchecked.
        TableItem[] items = this.projectList.getItems();
        for (int jCtr = 0; jCtr < items.length; jCtr++) {
            items[jCtr].setChecked(false);
        }
        final int size = list.size();
        for (int iCtr = 0; iCtr < size; iCtr++) {
            final String select = list.get(iCtr);
            for (int jCtr = 0; jCtr < items.length; jCtr++) {
                // Saved names without a matching row, such as projects that are now closed or
                // filtered out, are ignored.
                if (Collator.getInstance().equals(items[jCtr].getText(), select)) {
                    items[jCtr].setChecked(true);
                }
            }
        }
    }
    
    /** (inheritDoc)
     * @see org.eclipse.debug.ui.ILaunchConfigurationTab#isValid(org.eclipse.debug.core.ILaunchConfiguration)
     */
    public boolean isValid(ILaunchConfiguration conf) {
        // Messages are cleared and none are set, so an invalid state disables launching without
        // any explanatory text.
        setErrorMessage(null);
        setMessage(null);
        // Project mode is valid only when at least one row is checked, so an empty project table
        // makes it invalid.
        if (this.radioProjects.getSelection()) {
            TableItem[] projectItems = this.projectList.getItems();
            for (int jCtr = 0; jCtr < projectItems.length; jCtr++) {
                if (projectItems[jCtr].getChecked()) {
                    return true;
                }
            }
            return false;
        } else if (this.radioWorkingSet.getSelection() && this.workingSetList.getSelectionCount() == 0) {
            // Working-set mode needs one selected row; whole-workspace mode always falls through
            // to true.
            return false;
        }
        return true;
    }

    /** (inheritDoc)
     * @see org.eclipse.debug.ui.ILaunchConfigurationTab#setDefaults(org.eclipse.debug.core.ILaunchConfigurationWorkingCopy)
     */
    public void setDefaults(ILaunchConfigurationWorkingCopy wc) {
        // Mode 0 means whole workspace, 1 working sets and 2 projects; performApply and
        // initializeFrom use the same encoding.
        wc.setAttribute("analysisInput", 0); //$NON-NLS-1$
        // "analysisWorkspace" is written only here, and no other method in this tab reads or
        // writes it.
        wc.setAttribute("analysisWorkspace", new ArrayList<String>(1)); //$NON-NLS-1$
        wc.setAttribute("analysisProjectList", new ArrayList<String>(1)); //$NON-NLS-1$
        wc.setAttribute("analysisWorkingSetList", new ArrayList<String>(1)); //$NON-NLS-1$
    }

    /** (inheritDoc)
     * @see org.eclipse.debug.ui.ILaunchConfigurationTab#initializeFrom(org.eclipse.debug.core.ILaunchConfiguration)
     */
    public void initializeFrom(ILaunchConfiguration conf) {
        try {
            // This first call resets the widgets (buttons, enabled states and project checks)
            // before the saved mode is applied, and the two deselectAll calls clear leftover row
            // selections.
            enableWorkingSetList();
            this.workingSetList.deselectAll();
            this.projectList.deselectAll();
            // A missing attribute defaults to mode 0, the whole workspace.
            int radioSelection = conf.getAttribute("analysisInput", 0); //$NON-NLS-1$
            if (radioSelection == 0) {
                enableAll();
            } else if (radioSelection == 1) {
                enableWorkingSetList();
                selectWorkingSet(conf.getAttribute("analysisWorkingSetList", new ArrayList<String>(1))); //$NON-NLS-1$
            } else {
                // Any stored value other than 0 or 1 is treated as project mode.
                enableProjectList();
                selectProjects(conf.getAttribute("analysisProjectList", new ArrayList<String>(1))); //$NON-NLS-1$
            }
        } catch (CoreException e) {
            // On a read failure the error is logged, and the tab keeps whatever state the reset
            // and any partial restore left.
            Log.severe(UIMessages.INPUT_TAB_ERROR_, e);
        }
    }

    /** (inheritDoc)
     * @see org.eclipse.debug.ui.ILaunchConfigurationTab#performApply(org.eclipse.debug.core.ILaunchConfigurationWorkingCopy)
     */
    public void performApply(ILaunchConfigurationWorkingCopy wc) {
        // Only the list for the active mode is filled; the other list is overwritten with an empty
        // one so stale names from an earlier mode do not persist.
        if (!this.radioAll.getSelection()){
            if (this.radioWorkingSet.getSelection()) {
                //workingset
                TableItem[] items = this.workingSetList.getSelection();
                List<String> l = new ArrayList<String>(10);
                for (int iCtr = 0; iCtr < items.length; iCtr++) {
                    l.add(items[iCtr].getText());
                }
                wc.setAttribute("analysisInput", 1); //$NON-NLS-1$
                wc.setAttribute("analysisWorkingSetList", l); //$NON-NLS-1$
                wc.setAttribute("analysisProjectList", new ArrayList<String>(1)); //$NON-NLS-1$
            } else {
                // Project names are taken from the checked rows in table order.
                List<String> l = new ArrayList<String>(10);
                TableItem[] items = this.projectList.getItems();
                for (int jCtr = 0; jCtr < items.length; jCtr++) {
                    if (items[jCtr].getChecked()) {
                        l.add(items[jCtr].getText());
                    }
                }
                wc.setAttribute("analysisInput", 2); //$NON-NLS-1$
                wc.setAttribute("analysisProjectList", l); //$NON-NLS-1$
                wc.setAttribute("analysisWorkingSetList", new ArrayList<String>(1)); //$NON-NLS-1$
            }
        } else {
            //All
            wc.setAttribute("analysisInput", 0); //$NON-NLS-1$
            wc.setAttribute("analysisWorkingSetList", new ArrayList<String>(1)); //$NON-NLS-1$
            wc.setAttribute("analysisProjectList", new ArrayList<String>(1)); //$NON-NLS-1$
        }
    }

    /** (inheritDoc)
     * @see org.eclipse.debug.ui.ILaunchConfigurationTab#getName()
     */
    public String getName() {
        return UIMessages.input_tab_name;
    }

    /** (inheritDoc)
     * @see org.eclipse.debug.ui.AbstractLaunchConfigurationTab#getImage()
     */
    public Image getImage() {
        // A new image is created on every call and kept in toDispose, so each call adds one image
        // that lives until dispose.
        Image image = AnalysisUIPlugin.getImageDescriptor("analysisinput_nav.gif").createImage(); //$NON-NLS-1$
        this.toDispose.add(image);
        return image;
    }

    /** (inheritDoc)
     * @see org.eclipse.debug.ui.AbstractLaunchConfigurationTab#dispose()
     */
    @Override
    public void dispose() {
        // Every image collected from working-set rows and getImage calls is disposed, and the list
        // is then cleared so a second dispose call releases nothing twice.
        super.dispose();
        if (!this.toDispose.isEmpty()) {
            for (Image image : this.toDispose) {
                image.dispose();
            }
            this.toDispose.clear();
        }
    }
}
