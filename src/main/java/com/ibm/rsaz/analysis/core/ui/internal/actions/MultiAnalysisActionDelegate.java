/*
 * Builds a context-menu submenu of the saved analysis launch configurations and runs the chosen
 * one on the current workbench selection. Each delegate callback installs this object as the
 * action's menu creator, and selectionChanged also keeps the latest selection in a field. Each
 * time the menu is shown, fill rebuilds it: first an entry that opens the configuration dialog,
 * then one entry per configuration. Choosing an entry schedules a background job that reads the
 * stored selection, turns it into resources, and launches a working copy of the configuration on
 * them.
 */
package com.ibm.rsaz.analysis.core.ui.internal.actions;

import com.ibm.rsaz.analysis.core.logging.Log;
import com.ibm.rsaz.analysis.core.ui.UIMessages;

import java.util.Arrays;
import java.util.Iterator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Object action delegate that offers a menu of the analysis launch configurations
 * and runs the chosen one on the current selection.
 */
public class MultiAnalysisActionDelegate extends Action implements IMenuCreator,
IObjectActionDelegate {
	/**
	 * Launch mode passed to the configuration's launch call.
	 */
	private static final String ANALYZE = "analyze"; //$NON-NLS-1$
	/**
	 * Configurations whose name ends with this suffix are left out of the menu.
	 */
	private static final String SHARED_INFO = "ConfigurationType.SHARED_INFO"; //$NON-NLS-1$
	private static final String LAUNCH_CONFIGURATION_TYPE = "com.ibm.rsaz.analysis.core.ui.launch.analysisLaunchConfigurationType";	//$NON-NLS-1$
	/**
	 * Last selection passed to selectionChanged; launch jobs read it only when they run, not when
	 * the menu is built.
	 */
	private ISelection selection;

	/**
	 * Constructor
	 */
	public MultiAnalysisActionDelegate() {
	}

	/** (non-Javadoc)
	 * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(org.eclipse.jface.action.IAction, org.eclipse.ui.IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		// Each callback re-registers this object so the action always shows the submenu built by
		// getMenu(Menu).
		action.setMenuCreator(this);
	}

	/** (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action) {
		action.setMenuCreator(this);	
	}

	/** (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(final IAction action, ISelection changedSelection) {
		selection = changedSelection;
		action.setMenuCreator(this);
	}

	/** (non-Javadoc)
	 * @see org.eclipse.jface.action.IMenuCreator#getMenu(org.eclipse.swt.widgets.Menu)
	 */
	public Menu getMenu(Menu parent) {
		// The menu is filled on each SWT.Show event, so configurations added or removed since the
		// last showing appear without recreating the menu.
		final Menu menu = new Menu(parent);
		menu.addListener(SWT.Show, new Listener() {
			public void handleEvent(Event event) {
				switch(event.type) {
					case SWT.Show:
						fill(menu);
					break;
				}
			}
		});
		return menu;
	}
	
	/**
	 * Fills the menu with the launch action for different launch configurations
	 * @param menu
	 */
	private void fill(Menu menu) {
		
		// Old items are disposed first; without this, every showing would append a second copy of
		// all entries.
		MenuItem[] items = menu.getItems();
		for (MenuItem item : items) {
			if (!item.isDisposed()) {
				item.dispose();
			}
		}
		OpenAnalysisConfigurations actionAnalysis = new OpenAnalysisConfigurations();
		ActionContributionItem itemAnalysis = new ActionContributionItem(actionAnalysis); 
		itemAnalysis.fill(menu, -1);
		
		ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
		ILaunchConfigurationType type = launchManager.getLaunchConfigurationType(LAUNCH_CONFIGURATION_TYPE);

		try {
			// The separator appears only when the type has at least one configuration.
			ILaunchConfiguration[] launches = launchManager.getLaunchConfigurations(type);
			if (launches.length > 0) {
				new MenuItem(menu, SWT.SEPARATOR);
			}
			for (int iCtr = 0; iCtr < launches.length; iCtr++) {
				if(!launches[iCtr].getName().endsWith(SHARED_INFO)) {

					// The anonymous subclass inherits launchCfg, which is set just below before
					// the item is added, so run launches the configuration named by its menu text.
					LaunchAction action = new LaunchAction() {
						@Override
						public void run() {
							Job job = new Job(UIMessages.delegate_runAnalysis) {
								@Override
								protected IStatus run(IProgressMonitor monitor) {
									try {
										// Resources are collected into an array sized to the
										// selection, with listCounter counting filled slots.
										// Example: three selected items, one a closed project and
										// one with no resource, give listCounter 1.
										if(selection instanceof IStructuredSelection){
											IStructuredSelection structuredSelection = (IStructuredSelection) selection;
											IResource[] list = new IResource[structuredSelection.size()];
											int listCounter = 0;
											for (Iterator<?> it = structuredSelection.iterator();it.hasNext();) {

												Object item = it.next();
												IResource currentResource = getResource(item);

												// Projects are included only if open; other non-null
												// resources are always included.
												if(currentResource instanceof IProject){ 
													IProject project = (IProject) currentResource;
													if(project.getProject().isOpen()){
														list[listCounter]=currentResource;
														listCounter++;
													}
												}else if(currentResource != null){
													list[listCounter]=currentResource;
													listCounter++;
												}
											}

											// Nothing is launched when no usable resource was
											// found.
											if(listCounter>0) {
												// Attributes are set on a working copy, so the saved
												// configuration itself is not edited here.
												ILaunchConfigurationWorkingCopy conf = getLaunchCfg().getWorkingCopy();
												// analysis input mode 3: run on the mapped resources
												conf.setAttribute("analysisInput", 3); //$NON-NLS-1$
												// Trims the array to the filled slots so no null
												// entries reach the launch.
												conf.setMappedResources(Arrays.copyOf(list, listCounter));
												conf.launch(ANALYZE, monitor);
											}
										}
										monitor.done();

									} catch (CoreException e) {
										Log.severe(UIMessages.MSG_ERROR_LOADING_LAUNCH_CFG,e);
									}
									// A CoreException is logged and the job still reports OK.
									return Status.OK_STATUS;
								}
							};
							job.setPriority(Job.INTERACTIVE);
							job.schedule();
						}
					};
					action.setLaunchCfg(launches[iCtr]);
					action.setText(launches[iCtr].getName());
					ActionContributionItem item = new ActionContributionItem(action);
					item.fill(menu, -1);
				}
			}
		} catch (CoreException e) {
			// A failure while listing configurations keeps the entries already added to the menu.
			Log.severe("",e); //$NON-NLS-1$
		}
	}
	
	/** (non-Javadoc)
	 * @see org.eclipse.jface.action.IMenuCreator#getMenu(org.eclipse.swt.widgets.Control)
	 */
	public Menu getMenu(Control parent) {
		// No menu is offered for a control parent; only the Menu overload is used.
		return null;
	}

	/** (non-Javadoc)
	 * @see org.eclipse.jface.action.IMenuCreator#dispose()
	 */
	public void dispose() {
	}
	
	/**
	 * Tries the object as a resource, then a Java element's corresponding resource (a
	 * JavaModelException leaves null), and finally its IResource adapter; returns null if all
	 * fail.
	 */
	private IResource getResource(Object o) {
		IResource resource = null;
		if (o instanceof IResource) {
			resource = (IResource) o;
		} else if (o instanceof IJavaElement) {
			try {
				resource = ((IJavaElement) o).getCorrespondingResource();
			} catch (JavaModelException e) {
			}
		}
		if (resource == null && o instanceof IAdaptable) {
			resource = ((IAdaptable) o).getAdapter(IResource.class);
		}
		return resource;
	}
	
	/**
	 * Menu action that carries the configuration it launches.
	 */
	class LaunchAction extends Action{
		ILaunchConfiguration launchCfg;
		public LaunchAction() {
		}
		public ILaunchConfiguration getLaunchCfg() {
			return launchCfg;
		}
		public void setLaunchCfg(ILaunchConfiguration launchCfg) {
			this.launchCfg = launchCfg;
		}
	}
	
}
