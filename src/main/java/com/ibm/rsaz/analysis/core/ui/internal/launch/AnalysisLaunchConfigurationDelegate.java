/*
 * Runs an analysis launch. It first refuses to start when the history factory reports busy.
 * Otherwise it opens the results view and builds a history tree of the elements the configuration
 * selects. It then collects resources according to the configured scope and hands them, with the
 * history, to the provider manager. Parameter values travel through attributes keyed
 * "<elementId>.variable.<name>", are HTML-decoded, and are written back into the parameters. The
 * static last-launch field is shared by all instances, so a null configuration reuses the previous
 * one.
 */
package com.ibm.rsaz.analysis.core.ui.internal.launch;

import com.ibm.icu.text.Collator;
import com.ibm.rsaz.analysis.core.AnalysisCorePlugin;
import com.ibm.rsaz.analysis.core.CoreMessages;
import com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement;
import com.ibm.rsaz.analysis.core.element.AnalysisParameter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.history.AnalysisHistoryElement;
import com.ibm.rsaz.analysis.core.history.AnalysisHistoryFactory;
import com.ibm.rsaz.analysis.core.logging.Log;
import com.ibm.rsaz.analysis.core.manager.AnalysisProviderManager;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;
import com.ibm.rsaz.analysis.core.rule.AbstractLeafRule;
import com.ibm.rsaz.analysis.core.rule.RuleComposite;
import com.ibm.rsaz.analysis.core.ui.AnalysisUIPlugin;
import com.ibm.rsaz.analysis.core.ui.UIMessages;
import com.ibm.rsaz.analysis.core.ui.model.DomainModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate;
import org.eclipse.debug.core.model.RuntimeProcess;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkingSet;
import org.eclipse.ui.IWorkingSetManager;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Delegate to handle analysis launches.
 */
@SuppressWarnings("restriction")
public class AnalysisLaunchConfigurationDelegate implements ILaunchConfigurationDelegate{
	
	/**
	 * Configuration of the most recent launch that got past the busy check. It is shared by every
	 * delegate instance and used when launch receives a null configuration.
	 */
	private static ILaunchConfiguration lastLaunch = null;

	public void launch(ILaunchConfiguration inputConf, String mode, ILaunch launch, IProgressMonitor parentProgress) throws CoreException {
		
		// A busy check stops the launch before progress, history or the results view are touched.
		// asyncExec queues the error dialog on the display thread without blocking this caller.
		if(AnalysisHistoryFactory.instance().isBusy()){
			// if we are already busy, error out
			Display.getDefault().asyncExec(new Runnable()
            {
                public void run()
                {
    				MessageDialog.openError(
    						PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 
    						UIMessages.busy_dialog_title, UIMessages.busy_dialog_message);
                }
            });
			return;
		}
		
		// The monitor is begun, given its single unit and closed at once, so the analysis below
		// reports nothing to it.
		parentProgress.beginTask("", 1);
		parentProgress.worked(1);
		parentProgress.done();

		// syncExec blocks until the results view has been shown, so it exists before analysis
		// starts. A failure to create it is only logged and the launch continues.
		Display.getDefault().syncExec(new Runnable()
		{
			public void run()
			{
				try {
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("com.ibm.rsaz.analysis.core.ui.views.ResultsFrameView");// $NON-NLS-1$
				} catch (PartInitException e) {
					Log.severe(UIMessages.RESULT_VIEW_CREATE_ERROR_, e);
				}
			}
		});
		
		// A null input falls back to the configuration kept from the previous launch.
		ILaunchConfiguration conf = inputConf;
		if(conf == null){
			conf = lastLaunch;
		}
		
		try {
			AnalysisHistory history = AnalysisHistoryFactory.instance().createAnalysisHistory(conf.getName());
			
			// buildSelectionList fills the history with the selected elements. An empty selection
			// leads to the error dialog below instead of an analysis.
			buildSelectionList(conf, history);
			if(history.getSelectAnalysisElements().size() > 0){
				AnalysisProviderManager manager = AnalysisProviderManager.getInstance();
				// model can be loaded from previous sessions/configurations
				// load new/changed data
				if(DomainModel.getInstance() == null){
					// Parameter values are pulled from the configuration only when no DomainModel
					// instance exists. Otherwise the values already held by the elements are kept.
					loadLaunchData(manager, conf);
				}
				
				// 0 = workspace, 1 = working sets, 2 = projects, 3 = mapped resources
				int scope = conf.getAttribute("analysisInput", 0);
					// The scope comes from "analysisInput", which defaults to 0 when absent, so an
					// old configuration analyses all open projects. Any value outside 0 to 3 runs
					// no analysis.
					if(scope == 0){
						analyzeWorkspace(manager, history);
					}else if(scope == 1){
						analyzeWorkingset(conf, manager, history);
					}else if(scope == 2){
						analyzeProject(conf, manager, history);
					}else if(scope == 3){
						analyzeSingle(conf, manager, history);
					}
			}else{
				Display.getDefault().asyncExec(new Runnable()
	            {
	                public void run()
	                {
	    				MessageDialog.openError(
	    						PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 
	        					UIMessages.messagebox_no_selection_title, UIMessages.messagebox_no_selection_message);
	                }
	            });
			}

			// The process is created whether or not an analysis ran. It wraps a DummyProcess under
			// the configuration's name.
			new RuntimeProcess(launch, new DummyProcess(), conf.getName(), null);
		} catch (CoreException e) {
			 // A CoreException from reading the configuration is only logged, and lastLaunch is
			 // still updated below.
			 Log.severe(CoreMessages.provider_build_error_, e);
		}
		lastLaunch = conf;
	}
	
	/**
	 * Only the manager's direct owned elements are visited, not their descendants. For element "x"
	 * with parameter "limit" the key is "x.variable.limit".
	 */
	private void loadLaunchData(AnalysisProviderManager manager, ILaunchConfiguration conf){
		if(manager.getOwnedElements() == null){
			return;
		}
		
		// iterate through provides
		// iterate through rules in each provider
		// get variables for each rule
		int size = manager.getOwnedElements().size();
		for(int iCtr=0; iCtr < size; iCtr++){
			AbstractAnalysisElement element = manager.getOwnedElements().get(iCtr);
			if(element.getParameterCount() > 0){
				// this element has variables
				Collection<AnalysisParameter> list = element.getParameterList();
				for(AnalysisParameter rv : list){
					StringBuffer variableLabel = new StringBuffer(element.getId()).append(".variable.").append(rv.getName());
					String value = rv.getValue();
					try {
						// get the variable value
						value = AnalysisCorePlugin.decodeForHTML(conf.getAttribute(variableLabel.toString(), ""));					
						// An empty decoded value, whether the attribute is absent or blank, keeps
						// the parameter's current value. If reading the attribute fails, value
						// still holds rv.getValue() from before the try.
						if(Collator.getInstance().equals("", value)){ //$NON-NLS-1$
							// if missing from launch configuration, load from the rule configuration
							value = rv.getValue();
						}
					} catch (CoreException e) {
						Log.severe(variableLabel.toString(), e);
					}
					// load into the rule
					rv.setValue(value);
				}
			}
		}
		
	}
	
	/**
	 * Closed projects are skipped, so only open projects in the workspace root are analysed.
	 */
	private void analyzeWorkspace(AnalysisProviderManager manager, AnalysisHistory history){
		List<IResource> list = new ArrayList<IResource>(10);
		
		IProject[] projectArray = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		for(int iCtr = 0; iCtr < projectArray.length; iCtr++){
			if (projectArray[iCtr].isOpen()){
				list.add(projectArray[iCtr]);
			}
		}
		manager.analyze(history, list);
	}
	
	/**
	 * Names with no matching working set are skipped, and only elements that are IResource
	 * instances are kept. A resource that appears in two sets is added twice.
	 */
	private void analyzeWorkingset(ILaunchConfiguration conf, AnalysisProviderManager manager, AnalysisHistory history){
		List<IResource> list = new ArrayList<IResource>(10);
		
		try {
			List<String> workingSetNames = conf.getAttribute("analysisWorkingSetList", new ArrayList<String>(10));
			IWorkingSetManager wsMgr = AnalysisUIPlugin.getDefault().getWorkbench().getWorkingSetManager();
			
			for(String workingSetName : workingSetNames){
				IWorkingSet ws = wsMgr.getWorkingSet(workingSetName);
				if(ws != null){
					IAdaptable[] adapt = ws.getElements();
					
					for(int iCtr = 0; iCtr < adapt.length; iCtr++){
						if (adapt[iCtr] instanceof IResource){
							list.add((IResource)adapt[iCtr]);
						}
					}
				}
				
			}
			manager.analyze(history,list);
		} catch (CoreException e) {
			Log.severe("", e); //$NON-NLS-1$
		}
		
	}
	
	/**
	 * getProject returns a handle whether or not such a project exists, so nothing here checks
	 * existence or whether the project is open.
	 */
	private void analyzeProject(ILaunchConfiguration conf, AnalysisProviderManager manager, AnalysisHistory history){
		List<IResource> list = new ArrayList<IResource>(10);
		try {
			List<String> projects = conf.getAttribute("analysisProjectList", new ArrayList<String>(10));
			for(String project : projects){
				list.add(ResourcesPlugin.getWorkspace().getRoot().getProject(project));
			}
			manager.analyze(history,list);
		} catch (CoreException e) {
			Log.severe("", e); //$NON-NLS-1$
		}
		
	}
	
	/**
	 * Analyses exactly the resources mapped onto the configuration, in their stored order.
	 */
	private void analyzeSingle(ILaunchConfiguration conf, AnalysisProviderManager manager, AnalysisHistory history){
		List<IResource> list = new ArrayList<IResource>(10);
		try {
			IResource[] resources = conf.getMappedResources();
			for (IResource resource : resources){
				list.add(resource);
			}
			manager.analyze(history,list);
		} catch (CoreException e) {
			Log.severe("", e); //$NON-NLS-1$
		}
	}
	
	/**
	 * Recursion starts at the manager root with no parent history node.
	 */
	private void buildSelectionList(ILaunchConfiguration conf, AnalysisHistory history){
		buildChildren(conf, history, AnalysisProviderManager.getInstance(), null);
	}
	
	/**
	 * A RuleComposite contributes its children; any other element contributes its owned elements.
	 * An element joins the history when its id attribute is true or it is an AbstractLeafRule. An
	 * unselected non-leaf element is skipped together with its whole subtree.
	 */
	private void buildChildren(ILaunchConfiguration conf, AnalysisHistory history, AbstractAnalysisElement parent, AnalysisHistoryElement parentNode){
		Collection<? extends AbstractAnalysisElement> elements = null;
		
		if(parent instanceof RuleComposite){
			elements = ((RuleComposite)parent).getChildren();
		}else{
			elements = parent.getOwnedElements();
		}
		for(AbstractAnalysisElement element:elements){
			AnalysisHistoryElement node;
			try {
				if(conf.getAttribute(element.getId(), false) ||element instanceof AbstractLeafRule ){
					// add the rule to the history
					
					node = new AnalysisHistoryElement(history, parentNode, element);
					// element type 3 is a rule
					if(element.getElementType() == 3){
						AbstractAnalysisRule rule = (AbstractAnalysisRule)element;
						if( rule.getParameterCount() > 0){
							Collection<AnalysisParameter> list = rule.getParameterList();
							for(AnalysisParameter rv : list){
								StringBuffer sb = new StringBuffer();
								sb.append(element.getId()).append(".variable.").append(rv.getName()); //$NON-NLS-1$
								// The current parameter value is the default, so a missing
								// attribute leaves it unchanged. The decoded value is stored in
								// the parameter before the list is attached to the node.
								rv.setValue(AnalysisCorePlugin.decodeForHTML(conf.getAttribute(sb.toString(), rv.getValue())));
							}
							node.setAnalysisVariables(list);
						}
					}
				}else{
					continue;
				}
				
				// Descends only below elements that were added, passing the new node as parent.
				if((element.getOwnedElements() != null) || (element instanceof RuleComposite)){
					// process rules as well
					buildChildren(conf, history, element, node);
				}
			} catch (CoreException e) {
				Log.severe("", e); //$NON-NLS-1$
			}
		}
	}
	
	/**
	 * Returns null until a launch has got past the busy check.
	 */
	public static ILaunchConfiguration getLastLaunch(){
		return lastLaunch;
	}
}
