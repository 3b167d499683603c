/*
 * Shows the configuration of one analysis element in a tab folder. It holds a variables tab when
 * the element has visible parameters, plus one tab for each detail provider the element lists that
 * is registered under the detail-provider extension point. Detail providers are instantiated once
 * at construction and reused for every element shown. Edits in the variable composite arrive at
 * propertyChange, which may mark the provider tab dirty and always commits the detail providers
 * through save.
 */
package com.ibm.rsaz.analysis.core.ui.internal.launch;

import com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement;
import com.ibm.rsaz.analysis.core.logging.Log;
import com.ibm.rsaz.analysis.core.rule.RuleDetailProvider;
import com.ibm.rsaz.analysis.core.ui.UIMessages;
import com.ibm.rsaz.analysis.core.ui.details.IDetailProvider;

import java.util.HashMap;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/**
 * Composite displaying variable and details provided by detail providers.
 */
public class ConfigurationComposite extends Composite  implements IPropertyChangeListener{

	private static final String PLUGIN_PROP_CLASS = "class"; //$NON-NLS-1$

	public static final String FIELD_ID = "id"; //$NON-NLS-1$
	public static final String FIELD_CLASS = "class"; //$NON-NLS-1$
	public static final String FIELD_LABEL = "label"; //$NON-NLS-1$

	private ProviderTab providerTab;
	private VariableComposite variableComposite;
	private TabFolder tabs;
	private AbstractAnalysisElement element;
	/**
	 * Detail descriptors keyed by extension id. A later entry with the same id replaces an earlier
	 * one.
	 */
	private HashMap<String, ConfigurationDetailProvider> detailProviderMap;
	
	public ConfigurationComposite(ProviderTab providerTabValue, Composite parent) {
		super(parent, SWT.NONE);
		
		super.setLayoutData(new GridData(GridData.FILL_BOTH));
		super.setLayout(new GridLayout(1, false));
		
		providerTab = providerTabValue;
		
		// TabFolder for one or more detail providers
		tabs = new TabFolder(this, SWT.NONE);
		tabs.setLayoutData(new GridData(GridData.FILL_BOTH));		
		
		// The map must be filled before showDetails or save look providers up in it.
		loadDetailProviders();
	}
	
	/**
	 * Each configuration element becomes one descriptor. One whose class fails to instantiate is
	 * logged and left out of the map, so elements that refer to it get no tab.
	 */
	private void loadDetailProviders(){
		detailProviderMap = new HashMap<String, ConfigurationDetailProvider>();

		// load the analysis providers
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		
		IExtensionPoint extensionPoint =  registry.getExtensionPoint("com.ibm.rsaz.analysis.core.ui.analysisDetailProvider"); //$NON-NLS-1$
		IExtension[] extensions = extensionPoint.getExtensions();
		for(int iCtr = 0; iCtr < extensions.length; iCtr++){
			// each element represents a single provider, consolidate them all into one list
			IConfigurationElement[] elements = extensions[iCtr].getConfigurationElements();
			for(int jCtr=0; jCtr < elements.length; jCtr++){
				ConfigurationDetailProvider detailDescriptor = new ConfigurationDetailProvider();
				String id = elements[jCtr].getAttribute(FIELD_ID);
				detailDescriptor.label = elements[jCtr].getAttribute(FIELD_LABEL);
				
				try {
					detailDescriptor.detailProvider = (IDetailProvider) elements[jCtr].createExecutableExtension(FIELD_CLASS);
					detailProviderMap.put(id, detailDescriptor);
				} catch (CoreException e) {
					Log.severe( e.getLocalizedMessage(), e);
				}
			}
		}
	}
	
	/**
	 * Rebuilds every tab for the given element, which must not be null. The folder is hidden while
	 * items are disposed and recreated.
	 */
	public void showDetails(AbstractAnalysisElement showElement){
		element = showElement;
		
		// remember the active tab index so it can be restored after the tabs are rebuilt
		int selectedTab = tabs.getSelectionIndex();
		
		tabs.setVisible(false);
		// Always disposes item 0, because indices shift down after each dispose.
		while (tabs.getItemCount() > 0){
			tabs.getItem(0).dispose();
		}
		
		if(element.getVisibleParameterCount() > 0){
			TabItem variableTab = new TabItem(tabs, SWT.NONE);
			variableTab.setText(UIMessages.provider_tab_configuration_variables);
			variableComposite = new VariableComposite(tabs, element);
			// This composite is registered before the provider tab, so both are notified of
			// variable edits.
			variableComposite.addPropertyChangeListener(this);
			variableTab.setControl(variableComposite);
			variableComposite.layout();		
			variableComposite.redraw();
			variableComposite.addPropertyChangeListener(providerTab);
		}
		// add a tab for each registered detail provider of the element
		List<RuleDetailProvider> details = element.getDetailProviders();
		if(details != null){
			for(RuleDetailProvider provider : details ){
				ConfigurationDetailProvider descriptor = detailProviderMap.get(provider.getProviderId());
				if(descriptor != null){
					// initializeDetails is called on the shared provider every time an element is
					// shown, before its tab is created.
					descriptor.detailProvider.initializeDetails(tabs);
					
					TabItem detailTab = new TabItem(tabs, SWT.NONE);
					detailTab.setText(descriptor.label);
					detailTab.setControl(descriptor.detailProvider.createDetails(provider, element) );
				}
			}
		}
		tabs.setVisible(true);
	
		// set the active tab if still within the allowed range
		if(tabs.getItemCount() > selectedTab){
			tabs.setSelection(selectedTab);
		}
	}
	
	/**
	 * Commits the details of each detail provider of the element.
	 */
	public void save(){
		// Nothing is committed before an element has been shown. Otherwise okPressed runs on each
		// registered provider the element lists.
		if(element != null){
			List<RuleDetailProvider> details = element.getDetailProviders();
			if(details != null){
				for(RuleDetailProvider detailProv : details ){
					ConfigurationDetailProvider detailDescriptor = detailProviderMap.get(detailProv.getProviderId());
					if(detailDescriptor != null){
						detailDescriptor.detailProvider.okPressed();
					}
				}
			}
		}
	}
	
	public AbstractAnalysisElement getElement(){
		return element;
	}
	
	/**
	 * Pairs the tab label from the extension with the provider instance created from its class
	 * attribute.
	 */
	class ConfigurationDetailProvider{
		public String label;
		public IDetailProvider detailProvider;
	}

	/**
	 * Property change has been detected  
	 * @see org.eclipse.jface.util.IPropertyChangeListener#propertyChange(org.eclipse.jface.util.PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent event) {
		// Only events whose old value is a VariableComposite mark the provider tab dirty, but save
		// runs for every event.
		if(event.getOldValue() instanceof VariableComposite){
			providerTab.setDirty(true);
		}
		
		save();
	}
}
