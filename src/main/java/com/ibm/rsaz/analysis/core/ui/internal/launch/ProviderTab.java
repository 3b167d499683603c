/*
 * Builds a launch-configuration tab where the user picks analysis rules and categories in a domain
 * tree, edits the selected element's properties, applies rule-set templates and imports or exports
 * selections as .dat files. createControl lays out a template combo with a set button, import and
 * export buttons, and a vertical sash with the domain tree above a properties panel.
 * loadRuleTemplates fills the combo from a built-in severity set plus sets declared under an
 * extension point. Choosing a template marks its items bold, and pressing the set button lets an
 * optional provider change the set before its items are selected. Selecting a tree item rebuilds
 * the ConfigurationComposite, which performApply saves before the domain composite writes the
 * working copy.
 */
package com.ibm.rsaz.analysis.core.ui.internal.launch;

import com.ibm.icu.text.Collator;
import com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement;
import com.ibm.rsaz.analysis.core.element.AnalysisParameter;
import com.ibm.rsaz.analysis.core.logging.Log;
import com.ibm.rsaz.analysis.core.manager.AnalysisProviderManager;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;
import com.ibm.rsaz.analysis.core.ui.AnalysisUIPlugin;
import com.ibm.rsaz.analysis.core.ui.UIMessages;
import com.ibm.rsaz.analysis.core.ui.internal.providers.IRuleSetConfigProvider;
import com.ibm.rsaz.analysis.core.ui.model.DomainModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;

/**
 * ProviderTab implementation
 */
public class ProviderTab extends AbstractLaunchConfigurationTab implements SelectionListener, IPropertyChangeListener {
	
	/**
	 * Attribute names read from each analysisRuleSet configuration element in loadRuleTemplates.
	 */
	private static final String PLUGIN_PROP_ID      = "id";
	private static final String PLUGIN_PROP_LABEL   = "label";
	private static final String PLUGIN_PROP_BUNDLE  = "bundle";
	private static final String PLUGIN_PROP_CLASS   = "class";
	
	public static final String FIELD_ID     = "id";
	public static final String FIELD_CLASS  = "class";
	public static final String FIELD_LABEL  = "label";
	
	public static final String CONTEXT_HELP_ID = "com.ibm.rsaz.analysis.core.ui.ProviderTab";
	
	/**
	 * File extension.
	 */
	private final String FILE_EXTENSION = ".dat";
	
	/**
	 * File to be exported will be seen only with this extension
	 */
	private final String FILE_FILTER = "*.dat";
	
	/**
	 * Domain Composite.
	 */
	private DomainComposite dc;
	
	/**
	 * Configuration composite.
	 */
	private ConfigurationComposite cc;
	
	/**
	 * Properties composite.
	 */
	private Composite propertiesComposite;
	
	/**
	 * Sash Form.
	 */
	private SashForm content;
	
	/**
	 * Import button.
	 */
	private Button importButton;
	
	/**
	 * Export button.
	 */
	private Button exportButton;
	
	/**
	 * Template set.
	 */
	private Button templateSet;
	
	/**
	 * Combo with the templates.
	 */
	private Combo templateCombo;	
	
	/**
	 * Ordered template ids: entry i matches combo item i because loadRuleTemplates adds labels in
	 * list order. Null means templates have not been loaded for this instance.
	 */
	private List<String> ruleSetIdList = null;
	/**
	 * Each value holds two lists: index 0 is rule ids, index 1 is category ids. These maps are
	 * static while ruleSetIdList is per instance, so each new tab's first load replaces them for
	 * every instance.
	 */
	private static Map<String, List<List<String>>> ruleSetMap = null;
	private static Map<String, String> ruleSetLabel = null;
	/**
	 * Maps a template id to {bundle name, class name}; the cache is keyed by those two strings
	 * joined.
	 */
	private Map<String, String[]> ruleSetConfigProviderInfo = null;
	private Map<String, IRuleSetConfigProvider> ruleSetConfigProviderCache = null;
	
	/**
	 * Images made by getImage, released in dispose.
	 */
	private final List<Image> toDispose = new ArrayList<Image>();
	
	/**
	 * Method and class looked up by reflection in addToTab.
	 */
	private static final String ADD_TO_TAB = "addToTab";
	private static final String ADVERT_ADDITION = "com.ibm.rsaz.analysis.core.ui.internal.launch.AdvertAddition";
	
	/* (non-Javadoc)
	 * @see org.eclipse.debug.ui.ILaunchConfigurationTab#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout(1, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Registering the container as the tab control lets getControl return it for the help
		// registration at the end.
		setControl(container);
		
		// Button panel
		Composite buttonComp = new Composite(container, SWT.NONE);
		// Six columns keep label, combo, set button, spacer, import and export on a single row.
		buttonComp.setLayout(new GridLayout(6, false));
		buttonComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// Template set
		Label templateLabel = new Label(buttonComp, SWT.NONE);
		templateLabel.setText(UIMessages.provider_tab_templates_label);
		templateCombo = new Combo(buttonComp, SWT.BORDER | SWT.READ_ONLY);
		templateCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		templateCombo.addSelectionListener(this);
		templateSet = new Button(buttonComp, SWT.PUSH);
		// The padding spaces are removed and restored by handleComboSelection when it toggles the
		// "..." suffix.
		templateSet.setText("  " + UIMessages.provider_tab_templates_button + "  ");
		templateSet.setToolTipText(UIMessages.provider_tab_templates_button_tooltip);
		templateSet.addSelectionListener(this);
		
		// Spacer
		new Label(buttonComp, SWT.NONE);
		
		// Import
		importButton = new Button(buttonComp, SWT.PUSH);
		importButton.setText(UIMessages.provider_tab_button_import);
		importButton.setToolTipText(UIMessages.provider_tab_button_tooltip_import);
		importButton.addSelectionListener(this);
		
		// Export
		exportButton = new Button(buttonComp, SWT.PUSH);
		exportButton.setText(UIMessages.provider_tab_button_export);
		exportButton.setToolTipText(UIMessages.provider_tab_button_tooltip_export);
		exportButton.addSelectionListener(this);
		
		// Must run after templateCombo exists, because it adds the template labels to the combo.
		loadRuleTemplates();
		
		content = new SashForm(container, SWT.VERTICAL);
		content.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// Created first, so the domain tree is the sash's top pane and the properties panel below
		// it.
		dc = new DomainComposite(content);
		dc.getDomainTree().addSelectionListener(this);
		
		// Optional additions, only present when the advert class is available
		addToTab(container);
		
		// Parent for the ConfigurationComposite that widgetSelected replaces on each tree
		// selection.
		propertiesComposite = new Composite(content, SWT.NONE);

		GridLayout gl = new GridLayout(1, false);
		gl.marginTop = 5;
		gl.marginBottom = 5;
		gl.marginLeft = 5;
		gl.marginRight = 5;
		propertiesComposite.setLayout(gl);
		
		PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), CONTEXT_HELP_ID);
	}
	
	/**
	 * When the class cannot be found nothing is added. If found, it needs a no-argument
	 * constructor and an addToTab(Composite) method; any reflective failure is logged and tab
	 * creation continues.
	 */
	private void addToTab(Composite container) {
		Class<?> advertClass = null;
		try {
			advertClass = Class.forName(ADVERT_ADDITION);
		} catch (ClassNotFoundException e) {}

		if (advertClass != null) {
			try {
				Object advert = advertClass.newInstance();
				advertClass.getMethod(ADD_TO_TAB, Composite.class).invoke(advert, container);
			} catch (Exception e) {
				Log.severe("", e);
			}
		}
	}
	public void activated(ILaunchConfigurationWorkingCopy workingCopy) {
		super.activated(workingCopy);
    	// Focus goes to the template combo each time the tab is shown.
    	templateCombo.setFocus();
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetDefaultSelected(SelectionEvent e) {
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetSelected(SelectionEvent e) {
		// Dispatches on the event source; events from any other widget are ignored.
		if ( e.getSource().equals(templateCombo) ){
			handleComboSelection();
		} else if ( e.getSource().equals(importButton) )
			handleImport();
		else if ( e.getSource().equals(exportButton) )
			handleExport();
		else if ( e.getSource().equals(templateSet) )
			handleRuleSet();
		else if ( e.getSource().equals(dc.getDomainTree()) ) {
			// Tree item data is cast to an analysis element. The tree and dialog refresh even when
			// the data is null, but the details panel changes only for a non-null element.
			TreeItem item = (TreeItem)e.item;
			if ( null != item ) {
				AbstractAnalysisElement element = (AbstractAnalysisElement) item.getData();
				dc.getDomainTree().redraw();
				updateLaunchConfigurationDialog();
				if ( null != element ){
					// The previous panel is disposed first so only one details panel lives in
					// propertiesComposite; layout() is needed to size the new children.
					if ( null != cc ) cc.dispose();
					cc = new ConfigurationComposite(this,propertiesComposite);
					cc.showDetails(element);
					propertiesComposite.layout();
					propertiesComposite.redraw();
				}
			}
		}
	}
	
	private void handleComboSelection(){
		// Index is -1 when nothing is chosen, and then nothing happens.
		int index = templateCombo.getSelectionIndex();
		if ( index >= 0 ){
			String id = ruleSetIdList.get(index);
			
			//Reset the DO NOT CHECK empty bold items.
			DomainModel.getInstance().resetFont();
			
			// If a provider will show a dialog, the set button gets a "..." suffix instead of
			// items being marked bold.
			if ( ! isDialogUsed(id)) {
				if ( templateSet.getText().endsWith("...") ){
					// Strips the three dots and restores padding, e.g. "Set..." becomes "  Set  ".
					templateSet.setText("  " + templateSet.getText().substring(0,templateSet.getText().length()-3) + "  ");
					templateSet.redraw();
				}

				List<List<String>> item = ruleSetMap.get(id);
				
				List<String> ruleList = item.get(0);
				// Custom rules match by prefix plus this pattern, which needs the id to end in a
				// dot and optional digits: for key "a.b", custom "a.b.12" matches and "a.bx" does
				// not. Non-custom rules need the exact id.
				String ENDS_WITH_DOT_NUMERIC = ".*[.][0-9]*";
				Collection<AbstractAnalysisRule> allRules = AnalysisProviderManager.getInstance().getAllRules();
				for ( String ruleId : ruleList ){
					//ruleId <= Key of the rule
					for(AbstractAnalysisRule rule : allRules){
						if(rule.isCustom()==true) {
							if(rule.getId().startsWith(ruleId)
								&& rule.getId().matches(ENDS_WITH_DOT_NUMERIC)) {
								DomainModel.getInstance().setTreeItemBold(rule, true);
							}
						} else {
							if(rule.getId().equals(ruleId)){
								DomainModel.getInstance().setTreeItemBold(rule, true);
							}
						}
					}
				}
				
				// Category ids with no known element are skipped.
				List<String> categoryList = item.get(1);
				for ( String categoryId : categoryList ){
					AbstractAnalysisElement element = AnalysisProviderManager.getInstance().getAnalysisElement(categoryId);
					if(element != null)
						DomainModel.getInstance().setTreeItemBold(element, true);
				}
				

			} else {
				if ( ! templateSet.getText().endsWith("...") ){
					templateSet.setText(templateSet.getText().trim() + "...");
					templateSet.redraw();
				}
			}
			// Runs in both branches so the font reset above also reaches the tree.
			DomainModel.getInstance().updateTree();
			updateLaunchConfigurationDialog();
		}
	}	

	/**
	 * Makes the inherited protected setter public so code outside the tab's class hierarchy can
	 * mark it dirty.
	 */
	public void setDirty(boolean value) {
		super.setDirty(value);
	}

	private void handleRuleSet(){
		int index = templateCombo.getSelectionIndex();
		if ( index >= 0 ){
			String id = ruleSetIdList.get(index);
			List<List<String>> item = ruleSetMap.get(id);
			// The provider may change the item lists in place before they are read below. With no
			// provider the result is true; a false result leaves the tree untouched.
			boolean setChanged = modifyRuleList(item, id);	// If the rule list is not changed by the rule set configuration provider, then just return
			if ( setChanged ){
				// The model is reset before the set's items are selected.
				DomainModel.getInstance().reset();
				List<String> ruleList = item.get(0);
				// rule.getId Pattern
				String ENDS_WITH_DOT_NUMERIC = ".*[.][0-9]*";
				Collection<AbstractAnalysisRule> allRules = AnalysisProviderManager.getInstance().getAllRules();
				
				for ( String ruleId : ruleList ){
					//ruleId <= Key of the rule
					boolean ruleFound = false;
					for(AbstractAnalysisRule rule : allRules){
						if(rule.isCustom()==true) {
							if(rule.getId().startsWith(ruleId)
								&& rule.getId().matches(ENDS_WITH_DOT_NUMERIC)) {
								DomainModel.getInstance().selectTreeItem(rule, true);
								ruleFound = true;
							}
						} else {
							if(rule.getId().equals(ruleId)){
								DomainModel.getInstance().selectTreeItem(rule, true);
								ruleFound = true;
							}
						}
					}
					// With no rule match, the id is looked up as any analysis element, so a rule
					// list may also name other elements; unknown ids are ignored.
					if(!ruleFound) {
						AbstractAnalysisElement element = AnalysisProviderManager.getInstance().getAnalysisElement(ruleId);
						if(element != null){
							DomainModel.getInstance().selectTreeItem(element, true);
						}
					}
				}

				List<String> categoryList = item.get(1);
				for ( String categoryId : categoryList ){
					AbstractAnalysisElement element = AnalysisProviderManager.getInstance().getAnalysisElement(categoryId);
					if(element != null)
						DomainModel.getInstance().selectTreeItem(element, true);
				}

				DomainModel.getInstance().updateTree();
				updateLaunchConfigurationDialog();
			}
		}
	}

	/**
	 * Returns false when the template has no provider or the provider cannot be loaded.
	 */
	private boolean isDialogUsed( String id ){
		boolean displayingDialog = false;
		IRuleSetConfigProvider ruleSetConfigProvider = getRuleSetConfigProvider(id);
		if ( null != ruleSetConfigProvider ){
			displayingDialog = ruleSetConfigProvider.displaysDialog(id);
		}
		
		return displayingDialog;
	}
	
	private boolean modifyRuleList( List<List<String>> item, String id ) {
		boolean rulesChanged = true;
		IRuleSetConfigProvider ruleSetConfigProvider = getRuleSetConfigProvider(id);
		if ( null != ruleSetConfigProvider ){
			rulesChanged = ruleSetConfigProvider.modifyRuleSet(id, item);
		}
		
		return rulesChanged;
	}
	
	/**
	 * Loads the provider class from its bundle on first use and caches the instance. A missing
	 * bundle returns null silently; a load failure is logged, not cached, and retried on the next
	 * call.
	 */
	private IRuleSetConfigProvider getRuleSetConfigProvider(String id){
		String[] providerInfo = ruleSetConfigProviderInfo.get(id);
		IRuleSetConfigProvider ruleSetConfig = null;
		if ( null != providerInfo ){
			ruleSetConfig = ruleSetConfigProviderCache.get(providerInfo[0] + providerInfo[1]);
			if ( null == ruleSetConfig ){
				try {
					Bundle bundle            = Platform.getBundle(providerInfo[0]);
					if ( null != bundle ){
						Class<?> rulesetClass = bundle.loadClass(providerInfo[1]);
						ruleSetConfig =  (IRuleSetConfigProvider) rulesetClass.newInstance();
						ruleSetConfigProviderCache.put(providerInfo[0] + providerInfo[1], ruleSetConfig);
					}
				} catch (Exception e) {
					Log.severe("",e);
				}
			}
		}
		
		return ruleSetConfig;
	}

	/**
	 * Handles Export
	 */
	private void handleExport() {
		// Cancelling gives a null path, so nothing is exported, but focus still returns to the
		// button.
		FileDialog dialog = new FileDialog(AnalysisUIPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell(),
													 SWT.SAVE | SWT.APPLICATION_MODAL);
		dialog.setFilterExtensions(new String []{(FILE_FILTER)});
		String path = dialog.open();
		if ( null != path){
			if ( ! path.endsWith(FILE_EXTENSION) ) {
				StringBuffer sb = new StringBuffer(path);
				sb.append(FILE_EXTENSION);
				path = sb.toString();
			}
			DomainModel.getInstance().exportToFile(path);
		}
		exportButton.setFocus();
	}
	
	/**
	 * Handles import
	 */
	private void handleImport() {
		// Even when the dialog is cancelled, the tree is updated and the launch dialog refreshed.
		FileDialog dialog = new FileDialog(AnalysisUIPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell(),
													 SWT.OPEN | SWT.APPLICATION_MODAL);
		dialog.setFilterExtensions(new String []{(FILE_FILTER)});
		String path = dialog.open();
		if ( null != path){
			DomainModel.getInstance().importFromFile(path);
		}
		DomainModel.getInstance().updateTree();
		importButton.setFocus();
		updateLaunchConfigurationDialog();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.debug.ui.AbstractLaunchConfigurationTab#isValid(org.eclipse.debug.core.ILaunchConfiguration)
	 */
	public boolean isValid(ILaunchConfiguration conf) {
		// The tab never blocks a launch; it only clears earlier messages.
		setErrorMessage(null);
		setMessage(null);
		return true;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.debug.ui.AbstractLaunchConfigurationTab#setDefaults(org.eclipse.debug.core.ILaunchConfigurationWorkingCopy)
	 */
	public void setDefaults(ILaunchConfigurationWorkingCopy wc) {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.debug.ui.AbstractLaunchConfigurationTab#initializeFrom(org.eclipse.debug.core.ILaunchConfiguration)
	 */
	public void initializeFrom(ILaunchConfiguration conf) {
		// All loading from the configuration goes through the domain composite.
		dc.load(conf);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.debug.ui.AbstractLaunchConfigurationTab#performApply(org.eclipse.debug.core.ILaunchConfigurationWorkingCopy)
	 */
	public void performApply(ILaunchConfigurationWorkingCopy wc) {
		// The properties panel, once shown, is saved before the domain composite writes the
		// working copy.
		if ( null != cc ){
			cc.save();
		}
		dc.save(wc);
		dc.getDomainTreeViewer().refresh();
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.debug.ui.ILaunchConfigurationTab#getName()
	 */
	public String getName() {
		return UIMessages.provider_tab_name;
	}
	
	public Image getImage(){		
		// Each call creates a new Image, so repeated calls accumulate images until dispose.
		Image image = AnalysisUIPlugin.getImageDescriptor("analysisrules_nav.gif").createImage();
		toDispose.add(image);
		return image;
	}

	private void loadRuleTemplates(){
		// The guard is per instance: a new tab reloads everything, while a later call on the same
		// tab only re-adds labels.
		if ( null == ruleSetIdList ){
			ruleSetIdList = new ArrayList<String>(1);
			ruleSetMap = new HashMap<String, List<List<String>>>();
			ruleSetLabel = new HashMap<String, String>();
			ruleSetConfigProviderInfo = new HashMap<String, String[]>();
			ruleSetConfigProviderCache = new HashMap<String, IRuleSetConfigProvider>();
						
			// Prepopulate the set of 'special' rule sets
			handlePrePopulatedSets(ruleSetIdList, ruleSetMap, ruleSetLabel);

			IExtensionRegistry registry = Platform.getExtensionRegistry();
			// Only configuration elements under this extension point define templates.
			IExtensionPoint extensionPoint = registry.getExtensionPoint("com.ibm.rsaz.analysis.core.analysisRuleSet");
			IExtension[] extensions = extensionPoint.getExtensions();
			for ( int iCtr = 0; iCtr < extensions.length; iCtr++ ){
				IConfigurationElement[] elements = extensions[iCtr].getConfigurationElements();
				for ( int jCtr = 0; jCtr < elements.length; jCtr++ ){
					String id = elements[jCtr].getAttribute(PLUGIN_PROP_ID);
					// Ids equal to "REALTIME" under the default-locale collator are skipped rather
					// than listed.
					if(Collator.getInstance().equals("REALTIME", id)){
						continue;
					}
					String label  = elements[jCtr].getAttribute(PLUGIN_PROP_LABEL);
					if ( null == label ) label="";
					String bundle = elements[jCtr].getAttribute(PLUGIN_PROP_BUNDLE);
					String classname = elements[jCtr].getAttribute(PLUGIN_PROP_CLASS);
					
					List<List<String>> item = null;
					List<String> ruleItems = null;
					List<String> categoryItems = null;
					
					// Repeated ids merge: two declarations of "X" with rules r1 and r2 give one
					// combo entry whose rule list is [r1, r2].
					int index = ruleSetIdList.indexOf(id);
					if ( index >= 0 ){
						// The rule set can have more than one rule set declaration. Add all the items together under one name;
						// the last non-empty label wins.
						item = ruleSetMap.get(id);
						ruleItems = item.get(0);
						categoryItems = item.get(1);
						if ( label.length() > 0 ){
							ruleSetLabel.put(id, label);
						}
					} else {
						ruleSetIdList.add(id);
						item = new ArrayList<List<String>>(1);
						ruleItems = new ArrayList<String>(1);
						item.add(ruleItems);
						categoryItems = new ArrayList<String>(1);
						item.add(categoryItems);
						ruleSetMap.put(id, item);
						ruleSetLabel.put(id, label);
					}
					
					IConfigurationElement[] children = elements[jCtr].getChildren("analysisRuleSetRule");
					for ( int kCtr = 0; kCtr < children.length; kCtr++ ){
						ruleItems.add(children[kCtr].getAttribute("id"));
					}
					children = elements[jCtr].getChildren("analysisRuleSetCategory");
					for ( int kCtr = 0; kCtr < children.length; kCtr++ ){
						categoryItems.add(children[kCtr].getAttribute("id"));
					}
					// A provider is recorded only when both bundle and class are given; a later
					// declaration with the same id overwrites it.
					if ( (bundle != null) && (null != classname) ){
						ruleSetConfigProviderInfo.put(id, new String[]{bundle,classname});
					}
				}
			}
		}
		
		// Labels are appended in list order, so the built-in severity set is always the first
		// combo item.
		for(String id : ruleSetIdList){
			String label = ruleSetLabel.get(id);
			templateCombo.add(label);
		}
	}
	
	/**
	 * Adds the predefined rule set of all severe rules
	 * 
	 * @param ruleSetIdList
	 * @param ruleSetMap
	 * @param ruleSetLabel
	 */
	private void handlePrePopulatedSets(List<String> ruleSetIdList,
										Map<String, List<List<String>>> ruleSetMap, Map<String, String> ruleSetLabel){

		// Writes through the fields, which are the same maps as the parameters when called from
		// loadRuleTemplates. The category list stays empty.
		String Id = "AllSeverRules_ID";
		String label = UIMessages.rulesets_allsevere;
		List<List<String>> item = null;
		List<String> ruleItems = null;
		List<String> categoryItems = null;
		this.ruleSetLabel.put(Id, label);
		
		ruleSetIdList.add(Id);
		item = new ArrayList<List<String>>(1);
		ruleItems = new ArrayList<String>(1);
		item.add(ruleItems);
		categoryItems = new ArrayList<String>(1);
		item.add(categoryItems);
		this.ruleSetMap.put(Id, item);

		Collection<AbstractAnalysisRule> rules = AnalysisProviderManager.getInstance().getAllRules();
		for (AbstractAnalysisRule abstractAnalysisRule : rules) {
				// A rule is added when its SEVERITY value is "4", "3" or "2"; since the value can
				// equal only one of these, each rule is added at most once. Rules with another
				// value or no such parameter are left out.
				AnalysisParameter parameter = abstractAnalysisRule.getParameter("SEVERITY");
				
				if( (parameter != null)
						&& (   ("4".equals(parameter.getValue()))  )
						) {
					ruleItems.add(abstractAnalysisRule.getId());
				}
				
				if( (parameter != null)
					&& (   ("3".equals(parameter.getValue()))  )
					) {
						ruleItems.add(abstractAnalysisRule.getId());
				}
				
				if( (parameter != null)
					&& (   ("2".equals(parameter.getValue()))  )
					) {
						ruleItems.add(abstractAnalysisRule.getId());
				}
		}

	}
	
	public void dispose(){
		// Images from getImage are released after the inherited cleanup.
		super.dispose();
		if(!toDispose.isEmpty()){
			for(Image image: toDispose) {
				image.dispose();
			}
			toDispose.clear();
		}	
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// Any property change only refreshes the launch dialog's state.
		updateLaunchConfigurationDialog();
		
	}
}
