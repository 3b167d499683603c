/*
 * Supplies the launch dialog's input and provider tabs and seeds a new configuration from the
 * provider manager's element tree. Every element id is recursively set to false, meaning
 * unselected. Each parameter is stored HTML-encoded under "<id>.variable.<name>", the key and
 * encoding that the launch delegate reads back and decodes.
 */
package com.ibm.rsaz.analysis.core.ui.internal.launch;

import com.ibm.rsaz.analysis.core.AnalysisCorePlugin;
import com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement;
import com.ibm.rsaz.analysis.core.element.AnalysisParameter;
import com.ibm.rsaz.analysis.core.manager.AnalysisProviderManager;

import java.util.List;

import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

/**
 * Analysis tab group.
 * Retrieves the tabs and initializes the defaults for the configuration.
 */
@SuppressWarnings("restriction")
public class AnalysisTabGroup extends AbstractLaunchConfigurationTabGroup {

	/**
	 * The array order fixes the tab order in the dialog: input first, then provider.
	 */
	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
		ILaunchConfigurationTab[] tabs = {
				new InputTab(),
				new ProviderTab(),
		};
		setTabs(tabs);		
	}
	
	/**
	 * Sets the input defaults for a new configuration.
	 * @param wc the working copy to initialize
	 */
    public void setDefaults(ILaunchConfigurationWorkingCopy wc){
         // The tabs' own defaults are written first, so the element attributes set afterwards win
         // on any shared key.
         super.setDefaults(wc);
        
         setDefaults(wc, AnalysisProviderManager.getInstance());
    }
    
    /**
     * Walks the owned-element tree depth first. A null owned-element list ends that branch.
     */
    private void setDefaults(ILaunchConfigurationWorkingCopy wc, AbstractAnalysisElement parent){
        List<AbstractAnalysisElement> children = parent.getOwnedElements();
        
        if(children == null){
             return;
        }
        
        for(AbstractAnalysisElement child : parent.getOwnedElements()){
            // Every element starts unselected, whatever its depth.
            wc.setAttribute(child.getId(), false);
            
            // check to see if the child has defined variables
            if(child.getParameterCount() > 0){
                for(AnalysisParameter param : child.getParameterList()){
                     StringBuilder builder = new StringBuilder();
                     builder.append(child.getId());
                     builder.append(".variable.");
                     builder.append(param.getName());
                     			           
                     // Encoding here matches the decodeForHTML applied when the delegate reads
                     // these keys.
                     String value = AnalysisCorePlugin.encodeForHTML(param.getValue());
                     wc.setAttribute(builder.toString(), value);
                }
            }
            setDefaults(wc, child);
        }
    }
}
