package com.ibm.rsaz.analysis.core.ui.views;

import com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.history.AnalysisHistoryFactory;
import com.ibm.rsaz.analysis.core.history.AnalysisHistoryListener;
import com.ibm.rsaz.analysis.core.internal.history.importer.SAAnalysisHistoryImporter;
import com.ibm.rsaz.analysis.core.logging.Log;
import com.ibm.rsaz.analysis.core.provider.AbstractAnalysisProvider;
import com.ibm.rsaz.analysis.core.ui.AnalysisUIPlugin;
import com.ibm.rsaz.analysis.core.ui.UIMessages;
import com.ibm.rsaz.analysis.core.ui.actions.AbstractHistoryAction;
import com.ibm.rsaz.analysis.core.ui.internal.help.TreeHelpListener;
import com.ibm.rsaz.analysis.core.ui.internal.help.TreeSelectionChanged;
import com.ibm.rsaz.analysis.core.ui.internal.providers.HistoryTreeLabelProvider;
import com.ibm.rsaz.analysis.core.ui.internal.providers.HistoryTreeViewContentProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

/**
 * Provide an Eclipse ViewPart frame for the Analysis results view.
 * 
 * <pre>
 * Histories are displayed in the tree viewer; the results of the selected
 * history are shown in a TabFolder on the right-hand side.
 * </pre>
 * 
 */
@SuppressWarnings("restriction")
public class ResultsFrameView extends ViewPart implements AnalysisHistoryListener {
	
	private static final String 			PLUGIN_PROP_CLASS = "class";
	private static final String 			PLUGIN_PROP_LABEL = "label";
	private static final String 			PLUGIN_PROP_PROVIDER = "provider";
	private static final String 			ACTION_CLASS = "actionClass";
	
	public static final String CONTEXT_HELP_ID =
			"com.ibm.rsaz.analysis.core.ui.ResultsView";
	
	private MenuManager menuMgr;
	private TreeViewer viewer;
	private Action actionDeleteHistory;
	private List<AbstractHistoryAction> customActions;
	private SashForm sf;
	private Composite tabComposite;
	private StackLayout stackLayout;
	
	private Map<AnalysisHistory, TabFolder> historyResultMap;

	private ToolBarManager toolbarManager; 


	/**
	 * Build all of the view components, create actions and initialize the view.
	 * 
	 * @param parent
	 */
	public void createPartControl(Composite parent) {
		// Register context help on the parent so help requests from anywhere in the view resolve
		// to this view's help context.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, ResultsFrameView.CONTEXT_HELP_ID);
		
		historyResultMap = new HashMap<AnalysisHistory, TabFolder>();
		
		// Runs before the tree gets its input, so imported histories are already in the factory's
		// list when the viewer first shows it.
		importSAAPIResults();
		
		// This one GridLayout instance is shared by the parent, the sash form, the left composite
		// and the toolbar, so changing a field here changes all of them.
		GridLayout gl = new GridLayout(1, false);
		gl.marginTop = 0;
		gl.marginBottom = 0;
		gl.marginLeft = 0;
		gl.marginRight = 0;
		gl.verticalSpacing = 0;
		
		parent.setLayout(gl);
		
		sf = new SashForm(parent, SWT.NONE);
		sf.setLayout(gl);
		sf.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// add the composite & tree viewer to the sash form
		Composite composite = new Composite(sf, SWT.NONE);
		composite.setLayout(gl);
		GridData gd = new GridData(GridData.FILL_VERTICAL);
		gd.widthHint = 100;
		composite.setLayoutData(gd);
		
		// add the toolbar to the composite
		toolbarManager = new ToolBarManager(SWT.FLAT | SWT.WRAP);
		toolbarManager.createControl(composite);
		toolbarManager.getControl().setLayout(gl);
		
		viewer = new TreeViewer(composite, SWT.SINGLE | SWT.H_SCROLL
				| SWT.V_SCROLL | SWT.BORDER);
		
		Tree viewerTree = viewer.getTree();
		
		viewer.addHelpListener(new TreeHelpListener());
		
		viewer.setContentProvider(HistoryTreeViewContentProvider.instance());
		viewer.setLabelProvider(new HistoryTreeLabelProvider());
		viewer.setInput(AnalysisHistoryFactory.instance().getHistoryList());
		
		viewerTree.setLinesVisible(false);
		gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = 100;
		viewerTree.setLayoutData(gd);
		
		// grab the delete key
		viewer.getControl().addKeyListener(new KeyListener() {
			
			public void keyPressed(KeyEvent e) {
				// did the user press the Delete key?
				if (e.keyCode == SWT.DEL) {
					if (actionDeleteHistory != null && actionDeleteHistory.isEnabled()) {
						actionDeleteHistory.run();
					}
				}
			}
			
			public void keyReleased(KeyEvent e) {
			}
			
		});
		
		// add help context
		viewer.addSelectionChangedListener(new TreeSelectionChanged(TreeSelectionChanged.VIEW_REFERENCE_STYLE));
		
		// add an ISelectionChangedListener to the tree
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
		
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection =
					(IStructuredSelection) event.getSelection();
		
				// track the selected history (tree) object
				AnalysisHistory history = 
					(AnalysisHistory) selection.getFirstElement();
				if (history != null) {
					actionDeleteHistory.setEnabled(!history.isBusy());
					populateResults(history);
				}
			}
		
		});
		
		// create a new stackLayout to be used by the composite
		stackLayout = new StackLayout();
		stackLayout.marginHeight = 3;
		stackLayout.marginWidth = 0;
		
		// add the composite with the StackLayout to the sashform
		tabComposite = new Composite(sf, SWT.NONE);
		tabComposite.setLayout(stackLayout);
		tabComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// Unregister from the factory when the controls go away, so history events no longer call
		// into disposed widgets.
		tabComposite.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				// stop listening once the view controls have been disposed
				stopListening();
			}
		});
		
		// The tree side gets one third of the width and the result tabs two thirds.
		sf.setWeights(new int[] { 1, 2 });
		
		// Order matters. makeActions must run before contributeToActionBars and hookContextMenu,
		// which read actionDeleteHistory and customActions. initializeHistories also uses both and
		// needs the viewer for its selection state. The history listener is registered last so
		// events only reach a fully built view.
		makeActions();
		contributeToActionBars();
		hookContextMenu();
		initializeHistories();
		
		// listen for changes to any AnalysisHistory
		AnalysisHistoryFactory.instance().addHistoryListener(this);
	}
	
	/**
	 * Import all SA analysis history results, once.
	 */
	private void importSAAPIResults() {
	    // Double-checked lock on the class. The flag is set before the import runs, so a second
	    // view never imports again, even if the first import fails.
	    if (!AnalysisHistoryFactory.instance().isResultsLoaded()) {
	    	synchronized(ResultsFrameView.class) {
	    		if (!AnalysisHistoryFactory.instance().isResultsLoaded()) {
	    			AnalysisHistoryFactory.instance().setResultsLoaded(true);
	    			// follow through to import all results
	    	        SAAnalysisHistoryImporter.getInstance().importAllHistory();
	    		} 
	    	}
	    }
	}
	
	/**
	 * Initialize the TabFolder for each AnalysisProvider or AnalysisTask result 
	 * displayed by <i>this</i> view.<i></i> 
	 */
	private void initializeHistories() {
		// build all views
		List<AnalysisHistory> histories = 
			AnalysisHistoryFactory.instance().getHistoryList();
		// Iterating under the list's own monitor keeps code that changes the list under the same
		// lock from altering it mid-loop.
		synchronized (histories) {
			for(AnalysisHistory history:histories) {
				initializeHistoryViews(history, this);
			}
		}
	}
	
	/**
	 * Initialize the TabFolder for a particular AnalysisProvider or AnalysisTask result 
	 * displayed by <i>this</i> view.<i></i>
	 * 
	 * @param history the minimal result set that this view depends on.
	 * @param thisView the parent view of the TabFolder.
	 */
	private final void initializeHistoryViews(AnalysisHistory history, ResultsFrameView thisView) {
		// Histories are keyed in the map, so a repeated add event for the same history never
		// builds a second TabFolder.
		if (!historyResultMap.containsKey(history)) {
			TabFolder tabs = new TabFolder(tabComposite, SWT.NONE);
			tabs.setLayoutData(new GridData(GridData.FILL_BOTH));
			GridLayout gl = new GridLayout(1, false);
			gl.marginTop = 0;
			gl.marginBottom = 0;
			gl.marginLeft = 0;
			gl.marginRight = 0;
			tabs.setLayout(gl);
			historyResultMap.put(history, tabs);
			
			for (AbstractAnalysisElement element : history.getSelectAnalysisElements()) {
				// display the provider's analysis results
				if (element.getElementType() == 1) {
					AbstractAnalysisProvider provider = 
						(AbstractAnalysisProvider) element;
					// add a tab to the TabFolder
					TabItem item = new TabItem(tabs, SWT.NONE);
					item.setText(provider.getLabel());
					ResultTab resultTab = 
						new ResultTab(tabs, SWT.NONE, thisView, history, 
								provider);
					item.setControl(resultTab);
					// getResultViews always returns at least one view, so every tab has content.
					resultTab.addViews(getResultViews(provider.getId()));
				}
			}

			// Delete stays enabled only while the tree has a selection and that history is not
			// busy. Custom actions are switched off until a select event turns them back on.
			actionDeleteHistory.setEnabled(!history.isBusy() && !viewer.getSelection().isEmpty());
			for(AbstractHistoryAction action : customActions) {
				action.enableForAnalysisHistory(false);
			}
			
			// set this tab the top control
			stackLayout.topControl = tabs;
			tabComposite.layout();
		}
	}
	
	/**
	 * Cleanup all of the listeners of <i>this</i> view.
	 */
	private final void stopListening() {
		// remove the listener after the frame view has been disposed
		AnalysisHistoryFactory.instance().removeHistoryListener(this);
	}
	
	/**
	 * Return all {@link AbstractAnalysisResultView}s for specified AnalysisProvider.
	 * 
	 * @param providerId the unique identifier of a AnalysisProvider.
	 * @return A map of valid {@link AbstractAnalysisResultView}s where the map key
	 * is the name of the view to be displayed as a tab on the {@link ResultTab}.
	 * 
	 * @see com.ibm.rsaz.analysis.core.ui.views.ResultTab
	 */
	private Map<String, AbstractAnalysisResultView> getResultViews(String providerId) {
		Map<String, AbstractAnalysisResultView> results = 
			new HashMap<String, AbstractAnalysisResultView>(0);
		
		// get the configured extensions for this plugin
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint extensionPoint =
				registry.getExtensionPoint("com.ibm.rsaz.analysis.core.ui.analysisResultView");
		IExtension[] extensions = extensionPoint.getExtensions();
	
		for (int iCtr = 0; iCtr < extensions.length; iCtr++) {
			// check the extension attributes
			IConfigurationElement[] elements = extensions[iCtr].getConfigurationElements();
			for (int jCtr = 0; jCtr < elements.length; jCtr++) {
			  // Elements with no provider attribute never match. If two views share a label, the
			  // later one replaces the earlier in the map. A view class that fails to load is
			  // logged and skipped.
			  if (providerId.equals(elements[jCtr].getAttribute(PLUGIN_PROP_PROVIDER))) {
				  try {
					  results.put(elements[jCtr].getAttribute(PLUGIN_PROP_LABEL),
							  (AbstractAnalysisResultView) elements[jCtr].createExecutableExtension(PLUGIN_PROP_CLASS));
				  } catch (CoreException e) {
					  Log.severe(UIMessages.MSG_INVALID_VIEW_DESCRIPTOR, e);
				  }
			  }
			}
		}
		
		// the provider didn't have an associated result view
		if (results.size() == 0) {
			// add the default view
			results.put("", new ResultViewDefault());
		}
		
		return results;
	}

	/**
	 * Load all of the result tabs as specified by the AnalysisHistory.
	 * 
	 * @param history the specified history that is used to define the tabs to be displayed.
	 */
	private void populateResults(AnalysisHistory history) {
		// set to the tab control for this history
		if (history != null) {
			TabFolder tabs = historyResultMap.get(history);
			// An unknown history leaves the current folder on top, but the shell is still redrawn.
			if (tabs != null) {
				stackLayout.topControl = tabs;
				tabComposite.layout();
			}
		}
		this.getViewSite().getShell().redraw();
	}
	
	/**
	 * Wire the context menu and pop-up up when the user right clicks on 
	 * the view.
	 */
	private void hookContextMenu() {
		menuMgr = new MenuManager(null);
	
		// The menu is emptied and rebuilt by the listener every time it opens, so it reflects each
		// custom action's current isMenuItem flag.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
	
			public void menuAboutToShow(IMenuManager manager) {
				manager.add(actionDeleteHistory);
				
				if (customActions.size() > 0) {
					manager.add(new Separator());
					for (AbstractHistoryAction action:customActions) {
						if (action.isMenuItem()) {
							manager.add(action);
						}
					}
				}
	
			}
	
		});
	
		Control viewerControl = viewer.getControl();
		Menu menu = menuMgr.createContextMenu(viewerControl);
		viewerControl.setMenu(menu);
	
		menuMgr.createContextMenu(viewer.getTree());
	}
	
	/**
	 * Display all of the menu and toolbar items.
	 */
	private void contributeToActionBars() {
		// add the first action
		toolbarManager.add(actionDeleteHistory);
		
		if (customActions.size() > 0) {
			toolbarManager.add(new Separator());
			for (AbstractHistoryAction action : customActions) {
				if (action.isToolbarItem()) {
					// Toolbar actions without an image are left off the toolbar even if they are
					// flagged as toolbar items.
					if (action.getImageDescriptor() != null) {
						toolbarManager.add(action);
					}
				}
			}
		}

		// Passing true forces the toolbar to refresh every item, not only the changed ones.
		toolbarManager.update(true);
	}
	
	/**
	 * Add all actions to <i>this</i> view.
	 */
	private void makeActions() {
		actionDeleteHistory = new Action() {
			public void run() {
				IStructuredSelection selection =
					(IStructuredSelection) viewer.getSelection();
				
				final AnalysisHistory history =
						(AnalysisHistory) selection.getFirstElement();

				// get the list of histories
				List<AnalysisHistory> historyList =
					AnalysisHistoryFactory.instance().getHistoryList();
				// determine the index for the selected history that will be deleted
				int index = historyList.indexOf(history);
				int historyListSize = historyList.size();
				
				if (historyListSize > 0) {
					if (historyListSize > (index+1)) {
						// go to the next item in the list
						selection = new StructuredSelection(historyList.get(index+1));
					} else {
						// stay on the item at the same position
						selection = new StructuredSelection(historyList.get(Math.max(index - 1, 0)));
					}
					// Changing the selection shows another folder through populateResults before
					// the deleted history's folder is disposed.
					viewer.setSelection(selection);
				} else {
					actionDeleteHistory.setEnabled(false);
				}
				
				// get the TabFolder associated with this history
				final TabFolder tabs = historyResultMap.get(history);
				if (tabs != null) {
					tabs.dispose();
					historyResultMap.remove(history);
					tabComposite.redraw();
				}
				
				// The factory removal runs in a background job, after the tree selection and
				// folder have already been updated on the UI thread.
				Job j = new Job("") {
					protected IStatus run(IProgressMonitor monitor) {
						AnalysisHistoryFactory.instance().removeHistory(history);
								
						if (AnalysisHistoryFactory.instance().getHistoryList().size() == 0) {
							actionDeleteHistory.setEnabled(false);
						}
					
						return Status.OK_STATUS;
					}
				};
				j.schedule();
			}
		};
		
		actionDeleteHistory.setText(UIMessages.action_delete);
		actionDeleteHistory.setToolTipText(UIMessages.action_delete_tooltip);
		actionDeleteHistory.setImageDescriptor(
				AnalysisUIPlugin.getImageDescriptor(
						UIMessages.action_delete_icon));
		// Delete starts disabled and is enabled only once a non-busy history is selected.
		actionDeleteHistory.setEnabled(false);
		
		loadCustomActions();
	}
	
	/**
	 * Get and load all custom actions as specified by 
	 * the AbstractHistoryAction extension point.
	 */
	private void loadCustomActions() {
		customActions = new ArrayList<AbstractHistoryAction>(2);
		
		// get the configured extensions for this plugin
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint extensionPoint =
				registry.getExtensionPoint("com.ibm.rsaz.analysis.core.ui.analysisHistoryAction");
		IExtension[] extensions = extensionPoint.getExtensions();

		for (int iCtr = 0; iCtr < extensions.length; iCtr++) {
			// get the extension attributes
			IConfigurationElement[] elements = extensions[iCtr].getConfigurationElements();
			for (int jCtr = 0; jCtr < elements.length; jCtr++) {
				  try {					 
					  AbstractHistoryAction action = 
						  (AbstractHistoryAction) elements[jCtr].createExecutableExtension(ACTION_CLASS);
					  // Each custom action follows tree selection directly, in addition to the
					  // enable calls this view makes.
					  viewer.addSelectionChangedListener(action);
					  
					  String isEnabled = elements[jCtr].getAttribute(AbstractHistoryAction.PROP_IS_ENABLED);
					  // Only the exact value "true" enables the action; a missing or any other
					  // value disables it. The toolbar and menu flags are only ever set to true
					  // here.
					  if (isEnabled != null && "true".equals(isEnabled)) {
						  action.setEnabled(true);
					  } else {
						  action.setEnabled(false);
					  }
					  
					  String toolbarStr = elements[jCtr].getAttribute(AbstractHistoryAction.PROP_IS_TOOLBAR_ITEM);
					  if (toolbarStr != null && "true".equals(toolbarStr)) {
						  action.setToolbarItem(true);
					  }
					  String menuStr = elements[jCtr].getAttribute(AbstractHistoryAction.PROP_IS_MENU_ITEM);
					  if (menuStr != null && "true".equals(menuStr)) {
						  action.setMenuItem(true);
					  }
					  
					  customActions.add(action);
				  } catch (CoreException e) {
					  // The failing element is skipped and the remaining actions still load.
					  Log.severe(UIMessages.MSG_INVALID_CUSTOM_ACTION);
				  }
			}
		}
	}

	public void setFocus() {
		viewer.getControl().setFocus();
	}

	/**
	 * ViewPart listener for AnalysisHistory events.
	 */
	public void historyEvent(final AnalysisHistory history, int eventId) {
		// a history was added
		if (eventId == 0) {
			final ResultsFrameView thisView = this;
			// Widget work is posted with asyncExec so it runs on the display thread, whatever
			// thread raised the event.
			this.getViewSite().getShell().getDisplay()
					.asyncExec(new Runnable() {
						public void run() {
							initializeHistoryViews(history, thisView);
							tabComposite.redraw();
							// The view may be disposed by the time the posted runnable executes.
							if (!viewer.getTree().isDisposed()) {
								viewer.refresh(true);
							}
						}
					});
		// a history is to be selected
		} else if (eventId == 1) {
			this.getViewSite().getShell().getDisplay()
					.asyncExec(new Runnable() {
						public void run() {
							IStructuredSelection selection = 
								new StructuredSelection(history);
							viewer.setSelection(selection, true);
							
							// Custom actions are re-enabled only on a select event;
							// initializeHistoryViews switches them off.
							for (AbstractHistoryAction action : customActions) {
								action.enableForAnalysisHistory(true);
							}
							
							if (!viewer.getTree().isDisposed()) {
								viewer.refresh(true);
							}
							tabComposite.redraw();
							actionDeleteHistory.setEnabled(!history.isBusy());
						}
					});
		} else {
			this.getViewSite().getShell().getDisplay()
					.asyncExec(new Runnable() {
						public void run() {
							if (!viewer.getTree().isDisposed()) {
								viewer.refresh(true);
							}
						}
					});
		}
	}
	
}
