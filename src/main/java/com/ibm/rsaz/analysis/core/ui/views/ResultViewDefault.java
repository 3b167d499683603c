/*
 * Shows the results of one analysis history and provider as a sortable, filterable tree inside a
 * result tab, with a toolbar and a context menu of result actions. createComposite stores the
 * history, provider and tab, then builds the viewer, the actions, the toolbar and the menu, and
 * registers the view with the history factory and the provider manager; dispose removes those
 * registrations. History events refresh the tree on the UI thread and switch the export and custom
 * actions off or on for this view's own history. Result events update only the tree items of the
 * affected results. Custom actions come from an extension point, filtered by provider id.
 */
package com.ibm.rsaz.analysis.core.ui.views;

import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.history.AnalysisHistoryFactory;
import com.ibm.rsaz.analysis.core.history.AnalysisHistoryListener;
import com.ibm.rsaz.analysis.core.logging.Log;
import com.ibm.rsaz.analysis.core.manager.AnalysisProviderManager;
import com.ibm.rsaz.analysis.core.manager.IResultListener;
import com.ibm.rsaz.analysis.core.manager.ResultEvent;
import com.ibm.rsaz.analysis.core.provider.AbstractAnalysisProvider;
import com.ibm.rsaz.analysis.core.quickfix.AbstractAnalysisQuickFix;
import com.ibm.rsaz.analysis.core.quickfix.IAnalysisQuickFix;
import com.ibm.rsaz.analysis.core.result.AbstractAnalysisResult;
import com.ibm.rsaz.analysis.core.result.BasicCodeReviewResult;
import com.ibm.rsaz.analysis.core.result.ResourceAnalysisResult;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;
import com.ibm.rsaz.analysis.core.ui.AnalysisUIPlugin;
import com.ibm.rsaz.analysis.core.ui.UIMessages;
import com.ibm.rsaz.analysis.core.ui.actions.AbstractResultAction;
import com.ibm.rsaz.analysis.core.ui.actions.ExportAction;
import com.ibm.rsaz.analysis.core.ui.actions.ResultsViewSelection;
import com.ibm.rsaz.analysis.core.ui.actions.ViewResultAction;
import com.ibm.rsaz.analysis.core.ui.internal.actions.QuickFixReviewAction;
import com.ibm.rsaz.analysis.core.ui.internal.help.TreeHelpListener;
import com.ibm.rsaz.analysis.core.ui.internal.help.TreeSelectionChanged;
import com.ibm.rsaz.analysis.core.ui.views.defaultview.DefaultViewResultTreeFilter;
import com.ibm.rsaz.analysis.core.ui.views.defaultview.DefaultViewTreeContentProvider;
import com.ibm.rsaz.analysis.core.ui.views.defaultview.DefaultViewTreeLabelProvider;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.Bundle;

/**
 * This class handles the display of analysis results for every type of result history. The results show up
 * as described in {@link DefaultViewTreeContentProvider}.
 */
@SuppressWarnings("restriction")
public class ResultViewDefault extends AbstractAnalysisResultView implements AnalysisHistoryListener, IResultListener
{

	protected ResultTreeViewer getViewer() {
		return viewer;
	}

	/**
	 * The fields must be set before createViewer, because getTreeContentProvider reads history and
	 * provider. makeActions needs the viewer and fills customActions, which contributeToActionBars
	 * and hookContextMenu then read, so this order must hold. Actions are enabled at the end only
	 * if the history is already idle; otherwise a later completion event in historyEvent enables
	 * them.
	 */
	public void createComposite(ResultsFrameView parentView, ResultTab parentTab, AnalysisHistory historyData, AbstractAnalysisProvider providerValue)
	{
		parent = parentTab;
		history = historyData;
		provider = providerValue;
		createViewer();
		GridLayout gl = new GridLayout( 1, false );
		gl.marginTop = 0;
		gl.marginBottom = 0;
		gl.marginLeft = 0;
		gl.marginRight = 0;
		gl.verticalSpacing = 0;
		toolbarManager = new ToolBarManager( SWT.FLAT | SWT.WRAP );		
		toolbarManager.createControl( parent.getToolbarContent() );
		toolbarManager.getControl().setLayout( gl );
		menuMgr = new MenuManager(null);
		menuMgr.setRemoveAllWhenShown( true );
		makeActions( parent.getShell() );
		contributeToActionBars();
		hookContextMenu();
		toolbarManager.update( true );
		parent.getContent().layout();
		AnalysisHistoryFactory.instance().addHistoryListener(this);
		AnalysisProviderManager.getInstance().addResultListener(this);
		if (!history.isBusy()){
			//history has completed
			enableActions(true);
		}
		
	}
	

	
	/**
	 * Switches the export action and every custom action together; custom actions are handed the
	 * flag through enableForAnalysisHistory rather than setEnabled.
	 */
	private void enableActions(boolean enabled){
		actionExport.setEnabled(enabled);
		for(AbstractResultAction action : customActions){
			action.enableForAnalysisHistory(enabled);
		}
	}	

	/**
	 * Builds the tree with single selection, so menus and actions work on at most one selected
	 * element. The filter is added here, so the tree starts filtered, which matches the filter
	 * action's starting text in makeActions.
	 */
	private void createViewer( )
	{
		viewer = new ResultTreeViewer( parent.getContent(), SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER );
		viewer.addHelpListener(new TreeHelpListener());
		contentProvider = getTreeContentProvider();
		labelProvider = getTreeLableProvider();
		IDoubleClickListener resultViewSelection = getResultTreeViewerDoubleClickListener(viewer);
		viewer.setContentProvider( contentProvider );
		viewer.setLabelProvider( labelProvider );
		viewer.setComparator( new ViewerComparator()
		{
			public int compare( Viewer viewer, Object e1, Object e2 )
			{
				if( e1 instanceof BasicCodeReviewResult && e2 instanceof BasicCodeReviewResult )
				{
					BasicCodeReviewResult result1 = (BasicCodeReviewResult)e1;
					BasicCodeReviewResult result2 = (BasicCodeReviewResult)e2;
					int compareName = result1.getResourceName().compareTo( result2.getResourceName() );
					if( compareName != 0 )
					{
						return compareName;
					}
					else if( result1.getLineNumber() != result2.getLineNumber() )
					{
						return result1.getLineNumber() - result2.getLineNumber();
					}
					
					return result1.getStart() - result2.getStart();
				}
				
				return super.compare( viewer, e1, e2 );
			};
		} );
		viewer.addDoubleClickListener( resultViewSelection );
		viewer.addSelectionChangedListener(new TreeSelectionChanged(TreeSelectionChanged.VIEW_REFERENCE_STYLE));
		viewer.setInput( AnalysisHistoryFactory.instance() );
		viewer.getTree().setLayoutData( new GridData( GridData.FILL_VERTICAL | GridData.FILL_HORIZONTAL | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL ) );
		GridLayout gl = new GridLayout( 1, false );
		gl.marginTop = 0;
		gl.marginBottom = 0;
		gl.marginLeft = 0;
		gl.marginRight = 0;
		gl.verticalSpacing = 0;
		viewer.getTree().setLayout( gl );
		filter = getTreeFilter();
		viewer.addFilter( filter );
	}



	/**
	 * sublcass may override to extend double-click behavior to match modified content and label provider
	 */
	protected IDoubleClickListener getResultTreeViewerDoubleClickListener(
			ResultTreeViewer resultTreeViewer) {
		return new ResultsViewSelection(resultTreeViewer);
	}

	/**
	 * sublcass may override to extend filtering behavior to match modified content and label provider
	 */
	protected DefaultViewResultTreeFilter getTreeFilter() {
		return new DefaultViewResultTreeFilter();
	}

	/**
	 * sublcass may override to extend content and label provider behavior
	 */
	protected DefaultViewTreeLabelProvider getTreeLableProvider() {
		return new DefaultViewTreeLabelProvider();
	}

	/**
	 * sublcass may override to extend content and label provider behavior
	 */
	protected DefaultViewTreeContentProvider getTreeContentProvider() {
		return new DefaultViewTreeContentProvider(history, provider);
	}

	/**
	 * Must run after createViewer, since the view-result action and the custom actions are bound
	 * to the viewer.
	 */
	private void makeActions( Shell shell )
	{
		actionViewResult = getViewResultsAction();
		// The toggle's text names the state that clicking will switch to. It starts with the "all"
		// text while the filter is on; clicking then removes the filter and tells both providers
		// to show hidden elements, and the next click restores filter, text and icon. The content
		// provider, label provider and viewer filter must change together, or the tree and its
		// labels disagree.
		actionResultFilter = new Action()
		{
			public void run()
			{
				if( actionResultFilter.getText().equals( UIMessages.action_resultFilter_results ) )
				{
					actionResultFilter.setText( UIMessages.action_resultFilter_all );
					actionResultFilter.setToolTipText( UIMessages.action_resultFilter_all_tooltip );
					actionResultFilter.setImageDescriptor( AnalysisUIPlugin.getImageDescriptor( UIMessages.action_resultFilter_all_icon ) );
					viewer.addFilter( filter );
					contentProvider.setHideInvisible( true );
					labelProvider.setHideInvisible( true );
				}
				else
				{
					actionResultFilter.setText( UIMessages.action_resultFilter_results );
					actionResultFilter.setToolTipText( UIMessages.action_resultFilter_results_tooltip );
					actionResultFilter.setImageDescriptor( AnalysisUIPlugin.getImageDescriptor( UIMessages.action_resultFilter_results_icon ) );
					viewer.removeFilter( filter );
					contentProvider.setHideInvisible( false );
					labelProvider.setHideInvisible( false );
				}
				// Refresh is needed because adding or removing a filter and changing the
				// providers' flag does not by itself rebuild the tree contents.
				viewer.refresh();
			}
		};
		actionResultFilter.setText( UIMessages.action_resultFilter_all );
		actionResultFilter.setToolTipText( UIMessages.action_resultFilter_all_tooltip );
		actionResultFilter.setImageDescriptor( AnalysisUIPlugin.getImageDescriptor( UIMessages.action_resultFilter_all_icon ) );
		// Export starts disabled while the history is still running and is re-enabled through
		// enableActions.
		actionExport = new ExportAction(shell, history, provider);
		if (history.isBusy()){
			actionExport.setEnabled(false);
		}
		
		loadCustomActions();
	}

	/**
	 * Subclasses may override this to supply another view-result action; it also stores the action
	 * in the field, which the context menu, the toolbar menu and the selection listener read.
	 */
	protected Action getViewResultsAction() {
		actionViewResult = new ViewResultAction(viewer);
		return actionViewResult;
	}

	/**
	 * Event occured while executing analysis, update view if possible
	 */
	public void historyEvent(AnalysisHistory historyData, int eventId)
	{
		// Every history event refreshes the tree, whatever history it belongs to. The refresh is
		// queued on the display thread, and the disposed check covers a view closed before the
		// queued task runs.
		Display.getDefault().asyncExec( new Runnable()
		{
			public void run()
			{
				if( !viewer.getTree().isDisposed() )
				{
					viewer.refresh( true );
				}
			}
		} );
		if (historyData != history){
			//another history's analysis, this view's actions stay as they are
			return;
		}
		if (eventId == 1){
			//analysis completed
			enableActions(true);
		}
		else if (eventId == 0){
			//analysis starting, disable actions
			enableActions(false);
		}
	}

	/**
	 * Loads out custom actions from the extension point
	 */
	private void loadCustomActions()
	{
		customActions = new ArrayList<AbstractResultAction>(2);
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint extensionPoint = registry.getExtensionPoint("com.ibm.rsaz.analysis.core.ui.analysisResultAction");
		IExtension[] extensions = extensionPoint.getExtensions();

		for(int iCtr=0;iCtr<extensions.length;iCtr++)
		{
			IConfigurationElement[] elements = extensions[iCtr].getConfigurationElements();
			
			for(int jCtr = 0; jCtr < elements.length; jCtr++)
			{
				try
				{
					String providerId = elements[jCtr].getAttribute(PLUGIN_PROP_PROVIDER);
					
					String namespaceId = elements[jCtr].getNamespaceIdentifier();
					// Elements contributed by the team UI plugin are skipped when the work item
					// client bundle is not installed.
					if (namespaceId.equals (RSAR_TEAM_PLUGIN_ID)){
						Bundle teamBundle = Platform.getBundle( CREATE_WI_PLUGIN_ID );
						if (teamBundle == null){
							/*
							 * The plugin is contributing a custom action associated with the TEAM plugin, but the 
							 * team plugin is not present in this installation.  By definition, the action is not a valid
							 * one in this scenario, so we will ignore it.
							 */
							continue;
						}
					}
					
					if (providerId == null || provider.getId().equals(providerId))
					{
						// Each action is created disabled and told the history and provider, and
						// it listens to tree selection itself.
						AbstractResultAction action = (AbstractResultAction)elements[jCtr].createExecutableExtension(ACTION_CLASS);
						viewer.addSelectionChangedListener(action);
						action.setHistory(history);
						action.setProvider(provider);
						action.setEnabled(false);
						// The toolbar and menu flags are set only when the attribute is exactly
						// "true"; any other value, or no attribute, leaves the flag unset.
						String toolbarStr = elements[jCtr].getAttribute(AbstractResultAction.PROP_IS_TOOLBAR_ITEM);
						if(toolbarStr != null && "true".equals(toolbarStr)) //$NON-NLS-1$
							action.setToolbarItem(true);
						String menuStr = elements[jCtr].getAttribute(AbstractResultAction.PROP_IS_MENU_ITEM);
						if(menuStr != null && "true".equals(menuStr)) //$NON-NLS-1$
							action.setMenuItem(true);
						customActions.add(action);
					}
				}
				catch(CoreException e)
				{
					Log.severe(UIMessages.MSG_INVALID_CUSTOM_ACTION);
				}
			}
		}

		// The shared selection listener gets the custom actions plus the view-result action. The
		// field keeps this listener so dispose can remove it.
		Set<Action> allActions = new HashSet<Action>(customActions);
		allActions.add(actionViewResult);
		selListener = new SelectionChangeListener(allActions);
		viewer.addSelectionChangedListener(selListener);

	}
	
	/**
	 * Because setRemoveAllWhenShown is true, the menu is emptied and rebuilt by this listener each
	 * time it opens, so the quick-fix lists always match the current selection.
	 */
	private void hookContextMenu()
	{
		menuMgr.addMenuListener( new IMenuListener()
		{
			public void menuAboutToShow( IMenuManager manager )
			{
				// Resetting to null means that, when the first selected element is not an analysis
				// result, no quick-fix entries are shown.
				quickFixActions = null;
				quickFixReviewActions = null;
				IStructuredSelection selection = (IStructuredSelection)viewer.getSelection();
				Object obj = selection.getFirstElement();
				if( obj instanceof AbstractAnalysisResult )
				{			
					AbstractAnalysisResult element = (AbstractAnalysisResult)obj;
					// The result's owner is cast to a rule, and one quick-fix action is built for
					// each id the rule's iterator returns.
					AbstractAnalysisRule rule = (AbstractAnalysisRule)element.getOwner();
					quickFixActions = new ArrayList<QuickFixAction>(10);
					quickFixReviewActions = new ArrayList<QuickFixReviewAction>(10);
					Iterator<String> it = rule.getQuickFixIterator();
					while( it.hasNext() )
					{
						String id = it.next();
						IAnalysisQuickFix quickfix = rule.getQuickFix(id);
						QuickFixAction quickFixAction = new QuickFixAction( element, quickfix );
						
						quickFixAction.setText( quickfix.getLabel() );
						quickFixAction.setToolTipText( UIMessages.action_quickfix_tooltip );
						quickFixAction.setImageDescriptor( AnalysisUIPlugin.getImageDescriptor( UIMessages.action_quickfix_icon ) );
						quickFixActions.add( quickFixAction );
						
						// A preview entry is added only for quick fixes of the abstract base type
						// that report preview support.
						if ((quickfix instanceof AbstractAnalysisQuickFix)&&(((AbstractAnalysisQuickFix)quickfix).supportsQuickFixPreview())){
							QuickFixReviewAction quickFixReviewAction = new QuickFixReviewAction(element, quickfix);
							quickFixReviewAction.setImageDescriptor( AnalysisUIPlugin.getImageDescriptor( UIMessages.action_quickfix_icon ) );
							quickFixReviewActions.add(quickFixReviewAction);
						}
						
					}
				}
				manager.add( actionViewResult );
				if( quickFixActions != null && obj instanceof  AbstractAnalysisResult )
				{
					manager.add(new Separator("additions"));
					for(QuickFixAction qfAction : quickFixActions) {
						manager.add( qfAction );
					}
				}
				
				if(quickFixReviewActions != null && obj instanceof AbstractAnalysisResult){
					manager.add(new Separator("additions"));
					for(QuickFixReviewAction qfAction : quickFixReviewActions){
						manager.add(qfAction);
					}
				}
				
				// Custom actions appear in the menu only when flagged as menu items; the separator
				// is added whenever any custom action exists.
				if(customActions.size() > 0)
				{
					manager.add( new Separator() );
					for(AbstractResultAction action : customActions)
					{
						if(action.isMenuItem())
							manager.add( action );
					}
				}
			}
		} );
		Menu menu = menuMgr.createContextMenu( viewer.getControl() );
		viewer.getControl().setMenu( menu );
		menuMgr.createContextMenu( viewer.getTree() );
	}
	
	/**
	 * Runs during createComposite, before any menu has been shown. The toolbar always holds the
	 * filter toggle and export; a custom action is added only if flagged for the toolbar and it
	 * has an image.
	 */
	private void contributeToActionBars()
	{
		menuMgr.add( actionViewResult );
		if( quickFixActions != null )
		{
			menuMgr.add( new Separator() );
		    for(QuickFixAction qfAction : quickFixActions) {
		    	menuMgr.add( qfAction );
		}
		}
		toolbarManager.add( actionResultFilter );
		toolbarManager.add( actionExport );
		
		if(customActions.size() > 0)
		{
			toolbarManager.add( new Separator() );
			for(AbstractResultAction action : customActions)
			{
				if(action.isToolbarItem() && action.getImageDescriptor()!=null)
					toolbarManager.add( action );
			}
		}
	}

	/**
	 * A menu entry that applies one quick fix to one result and refreshes the whole tree when the
	 * fix succeeds.
	 */
	public class QuickFixAction extends Action
	{
		private IAnalysisQuickFix quickfix;
		private AbstractAnalysisResult element;
			
		public QuickFixAction( AbstractAnalysisResult _element, IAnalysisQuickFix _quickfix)
		{
			element = _element;
			quickfix = _quickfix;
		}
		
		public void run()
		{
			IStatus status = getQuickfix().quickfix( getElement() );
			// A non-OK status leaves the tree as it was.
			if( status.isOK() )
			{
				viewer.refresh( true );
			}		
		}
		
		public IAnalysisQuickFix getQuickfix()
		{
			return quickfix;
		}
		
		public AbstractAnalysisResult getElement()
		{
			return element;
		}
		
		/**
		 * Disabled when the result is tied to a workspace resource that no longer exists;
		 * otherwise the inherited enabled state decides.
		 */
		public boolean isEnabled()
		{
			boolean resourceExists = true;
			if( element instanceof ResourceAnalysisResult )
			{
				resourceExists = ((ResourceAnalysisResult)element).getResource().exists();
			}
			
			if( resourceExists && super.isEnabled() )
			{
				return true;
			}
			
			return false;
		}
		
	}
	
	/**
	 * Listeners are removed from the shared factory and manager so they stop calling into this
	 * view after it is gone. The null checks cover a view whose createComposite never ran.
	 */
	public void dispose()
	{
		AnalysisHistoryFactory.instance().removeHistoryListener(this);
		AnalysisProviderManager.getInstance().removeResultListener(this);
		
		if(viewer != null) {
			viewer.removeSelectionChangedListener(selListener);
		}
		
		if( menuMgr != null ) {
			menuMgr.removeAll();	
		}
		
		if( toolbarManager != null ) {
			toolbarManager.removeAll();
		}
	}

	@Override
	public void handleResultChange(ResultEvent e) {
		if (e.getType() == 0){
			Set<AbstractAnalysisResult> interestedResults = e.getAffectedResults();
			if (interestedResults != null && interestedResults.size() > 0){
				for (AbstractAnalysisResult result : interestedResults){
					viewer.updateAssociatedItem(result);
				}
			}
		}
	}

	
	/**
	 * Extension attribute naming the provider id an action is limited to.
	 */
	private static final String PLUGIN_PROP_PROVIDER = "provider"; 
	/**
	 * Extension attribute naming the class to create for an action.
	 */
	private static final String ACTION_CLASS = "actionClass"; 
	private static final String RSAR_TEAM_PLUGIN_ID = "com.ibm.rsar.team.ui"; 
	private static final String CREATE_WI_PLUGIN_ID = "com.ibm.team.foundation.client";
	
	private AnalysisHistory history;
	private AbstractAnalysisProvider provider;
	private ResultTreeViewer viewer;
	/**
	 * Kept so dispose can detach the listener made in loadCustomActions.
	 */
	private SelectionChangeListener selListener = null;
	private DefaultViewTreeContentProvider contentProvider;
	private DefaultViewTreeLabelProvider labelProvider;
	private DefaultViewResultTreeFilter filter;
	private MenuManager menuMgr;
	private Action actionViewResult;
	private Action actionResultFilter;
	private Action actionExport;
	/**
	 * Rebuilt on each context-menu display, and null when the selection is not an analysis result.
	 */
	private List<QuickFixAction> quickFixActions;
	private List<QuickFixReviewAction> quickFixReviewActions;	
	/**
	 * Filled once per view by loadCustomActions; never null after makeActions.
	 */
	private List<AbstractResultAction> customActions;
	/**
	 * The tab that hosts this view, supplying the content area, the toolbar area and the shell.
	 */
	private ResultTab parent;
	private ToolBarManager toolbarManager;
	public AbstractAnalysisProvider getProvider() {
		return provider;
	}
	public AnalysisHistory getHistory() {
		return history;
	}
}
