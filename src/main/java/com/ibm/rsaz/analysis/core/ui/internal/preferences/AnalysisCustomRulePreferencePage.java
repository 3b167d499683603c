/*
 * Preference page for listing, adding, deleting, importing and exporting user-defined analysis
 * categories and rules. Two tree viewers over a ProviderModel show categories and rules. The page
 * is the SelectionListener for all six buttons and both trees, so each click goes through
 * widgetSelected to a handler. Changes go to three places kept in step: the owner element's
 * children, AnalysisProviderManager, and files under the core plugin's state location in its
 * categories and rules folders. Export zips those two folders into a .ccr file, and import unpacks
 * a .ccr back into them, has the manager reload custom categories and rules, and then refreshes
 * both trees.
 */
package com.ibm.rsaz.analysis.core.ui.internal.preferences;

import com.ibm.rsaz.analysis.core.AnalysisCorePlugin;
import com.ibm.rsaz.analysis.core.category.AbstractAnalysisCategory;
import com.ibm.rsaz.analysis.core.category.DefaultAnalysisCategory;
import com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement;
import com.ibm.rsaz.analysis.core.logging.Log;
import com.ibm.rsaz.analysis.core.manager.AnalysisProviderManager;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;
import com.ibm.rsaz.analysis.core.ui.AnalysisUIPlugin;
import com.ibm.rsaz.analysis.core.ui.UIMessages;
import com.ibm.rsaz.analysis.core.ui.internal.preferences.customrules.AddCategoryWizard;
import com.ibm.rsaz.analysis.core.ui.internal.preferences.customrules.AddRuleWizard;
import com.ibm.rsaz.analysis.core.ui.internal.preferences.provider.CustomCategoryContentProvider;
import com.ibm.rsaz.analysis.core.ui.internal.preferences.provider.CustomDomainContentLabelProvider;
import com.ibm.rsaz.analysis.core.ui.internal.preferences.provider.CustomDomainContentProvider;
import com.ibm.rsaz.analysis.core.ui.model.ProviderModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.wizard.WizardDialog;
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
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

/**
 * Preference Page to add Custom Rule and Category 
 * 
 *
 */
public class AnalysisCustomRulePreferencePage extends PreferencePage
		implements
		IWorkbenchPreferencePage,
		SelectionListener
{

	/**
	 * Filter shown by the file dialogs for both import and export.
	 */
	private final String BASE_FILE_FILTER = "*.ccr"; //$NON-NLS-1$
	/**
	 * Suffix that validatePath appends to an export path that lacks it.
	 */
	private final String BASE_FILE_TYPE = ".ccr"; //$NON-NLS-1$
	/**
	 * Extension of rule files; deleteRule removes a rule's file both with and without it.
	 */
	private final String RULE_FILE_TYPE = ".xml"; //$NON-NLS-1$

	private Button addRuleButton;
	private Button deleteRuleButton;
	private Button addCategoryButton;
	private Button deleteCategoryButton;
	private Button importButton;
	private Button exportButton;

	/**
	 * Shows the model through CustomCategoryContentProvider; its selection also gives context to
	 * both the add-category and add-rule wizards.
	 */
	private TreeViewer categoryProviderTree;
	/**
	 * Set in init and set again to a new instance in createRuleComposite, so the category tree
	 * keeps the first instance as input and the rule tree gets the second.
	 */
	private ProviderModel model;
	/**
	 * Shows the model through CustomDomainContentProvider; selecting a rule node enables the
	 * delete-rule button.
	 */
	private TreeViewer ruleProviderTree;

	/**
	 * Initialize the preference page.
	 */
	public void init(IWorkbench workbench)
	{
		// The page itself never writes to this store; its changes go straight to files and the
		// provider manager.
		setPreferenceStore(AnalysisUIPlugin.getDefault().getPreferenceStore());
		setDescription(UIMessages.preference_custom_category_rule_description);
		// Built here so it exists before createContents hands it to the category tree.
		model = new ProviderModel(AnalysisProviderManager.getInstance());
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createContents(Composite parent)
	{
		Composite comp = new Composite(parent, SWT.NONE);
		// Two columns: each list composite sits left of its button column, so the category pair
		// forms the first row and the rule pair the second.
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		comp.setLayout(layout);

		Composite categoryListComposite = new Composite(comp, SWT.NONE);
		categoryListComposite.setLayout(new GridLayout(1, false));
		categoryListComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

		Composite categoryButtonComposite = new Composite(comp, SWT.NONE);
		categoryButtonComposite.setLayout(new GridLayout(1, false));
		categoryButtonComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

		createCategoryComposite(categoryListComposite, categoryButtonComposite);

		Composite ruleListComposite = new Composite(comp, SWT.NONE);
		ruleListComposite.setLayout(new GridLayout(1, false));
		ruleListComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

		Composite ruleButtonComposite = new Composite(comp, SWT.NONE);
		ruleButtonComposite.setLayout(new GridLayout(1, false));
		ruleButtonComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

		createRuleComposite(ruleListComposite, ruleButtonComposite);

		Dialog.applyDialogFont(comp);
		return comp;
	}

	/**
	 * Creates the category listing and buttons 
	 * @param listComposite
	 * @param buttonComposite
	 */
	private void createCategoryComposite(Composite listComposite, Composite buttonComposite)
	{
		// TextProcessor.process keeps the label text in the right order in bidirectional locales.
		new Label(listComposite, SWT.NONE).setText(TextProcessor.process(UIMessages.preference_current_custom_category));
		categoryProviderTree = new TreeViewer(listComposite, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		categoryProviderTree.setContentProvider(new CustomCategoryContentProvider());
		categoryProviderTree.setLabelProvider(new CustomDomainContentLabelProvider());
		categoryProviderTree.setInput(model);
		// expandAll builds every item, and performDefaults walks these TreeItems rather than the
		// model.
		categoryProviderTree.expandAll();
		// The default ViewerComparator sorts siblings by their label text.
		categoryProviderTree.setComparator(new ViewerComparator());
		GridData data = new GridData(GridData.FILL_BOTH);
		// Preferred size in pixels; FILL_BOTH lets the tree grow beyond it.
		data.widthHint = 275;
		data.heightHint = 45;
		categoryProviderTree.getTree().setLayoutData(data);
		categoryProviderTree.getTree().addSelectionListener(this);

		// Empty label takes the row of the list's heading label, so the buttons line up with the
		// top of the tree.
		new Label(buttonComposite, SWT.NONE);
		addCategoryButton = new Button(buttonComposite, SWT.PUSH);
		addCategoryButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		addCategoryButton.setText(UIMessages.preference_custom_button_new_category);
		addCategoryButton.addSelectionListener(this);

		deleteCategoryButton = new Button(buttonComposite, SWT.PUSH);
		deleteCategoryButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		deleteCategoryButton.setText(UIMessages.preference_custom_button_delete_category);
		deleteCategoryButton.addSelectionListener(this);
		// Disabled until widgetSelected sees a category that may be deleted.
		deleteCategoryButton.setEnabled(false);

	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.PreferencePage#contributeButtons(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected void contributeButtons(Composite parent)
	{
		// Four columns so Import and Export share one row with the Restore Defaults and Apply
		// buttons that PreferencePage adds after this call.
		parent.setLayout(new GridLayout(4, false));
		importButton = new Button(parent, SWT.PUSH);
		importButton.setText(UIMessages.provider_tab_button_import);
		importButton.addSelectionListener(this);

		exportButton = new Button(parent, SWT.PUSH);
		exportButton.setText(UIMessages.provider_tab_button_export);
		exportButton.addSelectionListener(this);
	}

	/**
	 * Creates the rule listing and buttons
	 * @param listComposite
	 * @param buttonComposite
	 */
	private void createRuleComposite(Composite listComposite, Composite buttonComposite)
	{
		new Label(listComposite, SWT.NONE).setText(TextProcessor.process(UIMessages.preference_current_custom_rule));
		// Replaces the model set in init; only the rule tree uses this new instance.
		model = new ProviderModel(AnalysisProviderManager.getInstance());
		ruleProviderTree = new TreeViewer(listComposite, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		ruleProviderTree.setContentProvider(new CustomDomainContentProvider());
		ruleProviderTree.setLabelProvider(new CustomDomainContentLabelProvider());
		ruleProviderTree.setInput(model);
		ruleProviderTree.expandAll();
		ruleProviderTree.getTree().addSelectionListener(this);
		ruleProviderTree.setComparator(new ViewerComparator());
		GridData data = new GridData(GridData.FILL_BOTH);
		data.widthHint = 275;
		data.heightHint = 45;
		ruleProviderTree.getTree().setLayoutData(data);

		new Label(buttonComposite, SWT.NONE);
		addRuleButton = new Button(buttonComposite, SWT.PUSH);
		addRuleButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		addRuleButton.setText(UIMessages.preference_custom_button_new_rule);
		addRuleButton.addSelectionListener(this);

		deleteRuleButton = new Button(buttonComposite, SWT.PUSH);
		deleteRuleButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		deleteRuleButton.setText(UIMessages.preference_custom_button_delete_rule);
		deleteRuleButton.addSelectionListener(this);
		// Enabled only while a rule node is selected; see widgetSelected.
		deleteRuleButton.setEnabled(false);
	}

	@SuppressWarnings("nls")
	public void widgetSelected(SelectionEvent e)
	{
		// The source is compared to each widget in turn, and the first match handles the event.
		if (e.getSource().equals(addCategoryButton)) {
			handleAddCategory();
		}
		else if (e.getSource().equals(deleteCategoryButton)) {
			handleDeleteCategory();
		}
		else if (e.getSource().equals(addRuleButton)) {
			handleAddRule();
		}
		else if (e.getSource().equals(deleteRuleButton)) {
			handleDeleteRule();
		}
		else if (e.getSource().equals(exportButton)) {
			handleExport();
		}
		else if (e.getSource().equals(importButton)) {
			handleImport();
		}
		else if (e.getSource().equals(categoryProviderTree.getTree())) {
			// get the selected element and see what really can be done.. 
			AbstractAnalysisElement element = (AbstractAnalysisElement) e.item.getData();
			// Reset first, so moving to an item that fails any of the tests leaves the button off.
			deleteCategoryButton.setEnabled(false);
			// element type 2 is a category
			if ((element.getOwnedElements() == null || element.getOwnedElements().size() == 0) && (element.getElementType() == 2) &&
					((DefaultAnalysisCategory) element).isCustom()) {
				// Thanks to short-circuit &&, the cast to DefaultAnalysisCategory runs only after
				// the type check passes; a category with any children, such as one holding a rule,
				// stays undeletable.
				deleteCategoryButton.setEnabled(true);
			}

		}
		else if (e.getSource().equals(ruleProviderTree.getTree())) {
			// get the selected element and see what really can be done.. 
			AbstractAnalysisElement element = (AbstractAnalysisElement) e.item.getData();
			// element type 3 is a rule
			if (element.getElementType() == 3) {
				deleteRuleButton.setEnabled(true);
			}
			else {
				// Category and other non-rule nodes cannot be deleted from the rule tree.
				deleteRuleButton.setEnabled(false);
			}
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.PreferencePage#performDefaults()
	 */
	@Override
	protected void performDefaults()
	{
		// Restore Defaults deletes every custom rule, then every custom category, found in the
		// trees, files included; this happens at once, not on OK.
		TreeItem[] rules = ruleProviderTree.getTree().getItems();
		for (TreeItem ruleItem : rules) {
			removeRuleItems(ruleItem);
		}
		TreeItem[] categories = categoryProviderTree.getTree().getItems();
		for (TreeItem categoryItem : categories) {
			removeCategoryItems(categoryItem);
		}
	}

	/**
	 * Removes the custom rule items
	 * @param treeItem
	 */
	private void removeRuleItems(TreeItem treeItem)
	{
		// Descends through non-rule items until it reaches rule items, which are not descended
		// further; non-custom rules are left alone.
		Object data = treeItem.getData();
		if (!(data instanceof AbstractAnalysisRule)) {
			for (TreeItem ti : treeItem.getItems()) {
				removeRuleItems(ti);
			}
		}
		else {
			AbstractAnalysisRule rule = (AbstractAnalysisRule) data;
			if (rule.isCustom())
				deleteRule(rule);
		}
	}

	/**
	 * Removes the custom category items
	 * @param treeItem
	 */
	private void removeCategoryItems(TreeItem treeItem)
	{
		// Looks only at children, so the top-level items passed in from performDefaults are never
		// deleted themselves.
		for (TreeItem ti : treeItem.getItems()) {
			Object data = ti.getData();
			boolean deleted = false;
			if (data instanceof DefaultAnalysisCategory) {
				DefaultAnalysisCategory category = (DefaultAnalysisCategory) data;
				if (category.isCustom()) {
					deleteCategory(category);
					deleted = true;
				}
			}
			// A deleted category's subtree goes with it, so only kept items are descended into;
			// e.g. for custom A under built-in B, B is searched, and A is deleted but not entered.
			if (!deleted) {
				removeCategoryItems(ti);
			}
		}
	}

	/**
	 * Handles the export operation. The export zips all rule and category files created by user
	 * and copies it to the path specified
	 */
	private void handleExport()
	{
		FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
		dialog.setFilterExtensions(new String[] { BASE_FILE_FILTER });
		String path = dialog.open();
		// Null means the dialog was cancelled.
		if (path == null)
			return;
		path = validatePath(path);
		if (path != null) {
			try {
				ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(path));
				// Categories are written before rules; import routes each entry by the folder in
				// its name, so it does not depend on this order.
				writeZipFiles(zip, "/categories"); //$NON-NLS-1$
				writeZipFiles(zip, "/rules"); //$NON-NLS-1$
				zip.close();
			}
			catch (IOException e) {
				// Errors are only logged; the user sees no message.
				Log.severe("", e); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Create the output zip file with proper extension
	 * @param path
	 * @return String
	 */
	private String validatePath(String path)
	{
		// Appends the suffix only when it is missing: 'my' becomes 'my.ccr' and 'my.ccr' stays.
		// The check is case-sensitive, so 'my.CCR' becomes 'my.CCR.ccr'.
		StringBuffer sb = new StringBuffer(path);
		if (!path.endsWith(BASE_FILE_TYPE)) {
			sb.append(BASE_FILE_TYPE);
		}
		return sb.toString();
	}

	/**
	 * Handles the import operation. Reads from zip file and copies files to the categories and rules
	 * folder 
	 */
	private void handleImport()
	{
		FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
		dialog.setFilterExtensions(new String[] { BASE_FILE_FILTER });
		String path = dialog.open();
		if (path == null)
			return;
		// Both target folders are created up front, since writeOutputFile opens files in them
		// without creating parents; mkdirs does nothing when they already exist.
		StringBuffer sb = new StringBuffer(AnalysisCorePlugin.getDefault().getStateLocation().toOSString());
		sb.append("/rules"); //$NON-NLS-1$
		File f = new File(sb.toString());
		f.mkdirs();
		sb = new StringBuffer(AnalysisCorePlugin.getDefault().getStateLocation().toOSString());
		sb.append("/categories"); //$NON-NLS-1$
		f = new File(sb.toString());
		f.mkdirs();
		ZipEntry entry = null;
		ZipInputStream zip = null;
		try {
			zip = new ZipInputStream(new FileInputStream(path));
			// Each entry is copied in turn; writeOutputFile reads the current entry's bytes from
			// the same stream before getNextEntry moves on.
			entry = zip.getNextEntry();
			while (entry != null) {
				writeOutputFile(zip, entry);
				entry = zip.getNextEntry();
			}

		}
		catch (IOException e) {
			Log.severe("", e); //$NON-NLS-1$
		}
		finally {
			if (zip != null) {
				try {
					zip.close();
				}
				catch (IOException e) {
					Log.severe("", e); //$NON-NLS-1$
				}
			}
		}
		// Runs even when reading failed, so any entries already written are still loaded.
		AnalysisProviderManager.getInstance().loadCustomCategories();
		AnalysisProviderManager.getInstance().loadCustomRules();
		// refresh(true) also updates labels, and expandAll then builds the full item set again.
		categoryProviderTree.refresh(true);
		categoryProviderTree.expandAll();
		ruleProviderTree.refresh(true);
		ruleProviderTree.expandAll();
	}

	/**
	 * Handles the add category wizard
	 */
	private void handleAddCategory()
	{
		AddCategoryWizard wizard = new AddCategoryWizard();
		// The wizard gets the category tree's current selection, which may be empty.
		IStructuredSelection selection = (IStructuredSelection) categoryProviderTree.getSelection();
		wizard.init(PlatformUI.getWorkbench(), selection);
		WizardDialog dlg = new WizardDialog(getShell(), wizard);
		// Page size is 500 by 500 pixels, and the wizard listens for page changes.
		dlg.setPageSize(500, 500);
		dlg.addPageChangedListener(wizard);
		dlg.open();
		// Checked after the modal dialog returns; null means no element was added to the tree.
		AbstractAnalysisElement element = wizard.getCreatedElement();
		if (element != null)
			categoryProviderTree.add(selection, element);
		categoryProviderTree.refresh(true);
		categoryProviderTree.expandAll();
	}

	/**
	 * Gets the selected category from the tree and deletes it
	 */
	private void handleDeleteCategory()
	{
		IStructuredSelection selection = (IStructuredSelection) categoryProviderTree.getSelection();
		// Null when nothing is selected; the button is only enabled for an empty custom category.
		DefaultAnalysisCategory category = (DefaultAnalysisCategory) selection.getFirstElement();
		if (category != null)
			deleteCategory(category);
	}

	/**
	 * Deletes the custom category from its owner, the provider manager, the tree and the categories folder
	 * @param category
	 */
	private void deleteCategory(AbstractAnalysisCategory category)
	{

		// Order: owner's children, own child list, manager by id, viewer by element, then the file
		// on disk.
		category.getOwner().getOwnedElements().remove(category);
		if (category.getOwnedElements() != null)
			category.getOwnedElements().clear();

		AnalysisProviderManager.getInstance().removeCustomCategory(category.getId());
		categoryProviderTree.remove(category);

		StringBuffer file = new StringBuffer(AnalysisCorePlugin.getDefault().getStateLocation().toOSString());
		file.append("/categories"); //$NON-NLS-1$
		file.append(File.separator);
		// Category files are named by the sanitised id alone, with no extension.
		file.append(getRuleFileName(category.getId()));
		// File.delete returns false without throwing when the file is missing.
		new File(file.toString()).delete();
		category = null;
		categoryProviderTree.refresh();

	}

	/**
	 * Handles the add rule wizard
	 */
	private void handleAddRule()
	{
		AddRuleWizard wizard = new AddRuleWizard();
		// The rule wizard is also given the category tree's selection, and the new rule is added
		// to the rule tree under that same selection.
		IStructuredSelection selection = (IStructuredSelection) categoryProviderTree.getSelection();
		wizard.init(PlatformUI.getWorkbench(), selection);
		WizardDialog dlg = new WizardDialog(getShell(), wizard);
		dlg.setPageSize(500, 500);
		dlg.addPageChangedListener(wizard);
		dlg.open();
		AbstractAnalysisElement element = wizard.getCreatedElement();
		if (element != null)
			ruleProviderTree.add(selection, element);
		ruleProviderTree.refresh(true);
		ruleProviderTree.expandAll();
	}

	/**
	 * Gets the selected rule and calls delete rule to remove all related data	
	 */
	@SuppressWarnings("restriction")
	private void handleDeleteRule()
	{
		IStructuredSelection selection = (IStructuredSelection) ruleProviderTree.getSelection();
		// Acts only while the button is enabled, which widgetSelected allows only after a rule
		// node was selected, keeping the cast to AbstractAnalysisRule valid.
		if (deleteRuleButton.isEnabled() && selection != null) {
			AbstractAnalysisRule rule = (AbstractAnalysisRule) selection.getFirstElement();
			deleteRule(rule);
		}
	}

	/**
	 * Removes the custom rule from its owner, the provider manager and the tree, and deletes its
	 * files (with and without the xml extension) from the rules folder
	 * @param rule
	 */
	@SuppressWarnings("restriction")
	private void deleteRule(AbstractAnalysisRule rule)
	{
		// Same order as deleteCategory: owner's list, manager, viewer, then files on disk.
		rule.getOwner().getOwnedElements().remove(rule);
		AnalysisProviderManager.getInstance().removeCustomRule(rule.getId());
		ruleProviderTree.remove(rule);
		StringBuffer file = new StringBuffer(AnalysisCorePlugin.getDefault().getStateLocation().toOSString());
		file.append("/rules"); //$NON-NLS-1$
		file.append(File.separator);
		// Both 'id.xml' and the bare 'id' are removed; e.g. id 'my:rule' deletes rules/my_rule.xml
		// and rules/my_rule, and a missing one is passed over by File.delete without error.
		file.append(getRuleFileName(rule.getId()));
		file.append(RULE_FILE_TYPE);
		new File(file.toString()).delete();
		file = new StringBuffer(AnalysisCorePlugin.getDefault().getStateLocation().toOSString());
		file.append("/rules"); //$NON-NLS-1$
		file.append(File.separator);
		file.append(getRuleFileName(rule.getId()));
		new File(file.toString()).delete();
		rule = null;
		// No rule is selected after removal, so the button stays off until a new pick.
		deleteRuleButton.setEnabled(false);
		ruleProviderTree.refresh();
	}

	/**
	 * Writes the output files after the import operation
	 * @param zip
	 * @param entry
	 */
	private void writeOutputFile(ZipInputStream zip, ZipEntry entry)
	{
		// The name goes through AnalysisCorePlugin.replace with the platform separator and '/',
		// and the folder searches below look for '/'.
		String fileName = AnalysisCorePlugin.replace(entry.getName(), File.separator, "/"); //$NON-NLS-1$
		String baseFile = null;
		String baseFolder = null;
		int index = fileName.indexOf("/categories"); //$NON-NLS-1$
		// index > 0 needs text before the folder name, as in the paths writeZipFiles stores, which
		// begin with the state location. For example, '/ws/state/categories/c1' gives baseFile
		// '/categories/c1', while a name that starts with '/categories' is skipped. Category
		// folders are tried before rule folders.
		if (index > 0) {
			baseFile = fileName.substring(index);
			baseFolder = "/categories"; //$NON-NLS-1$
		}
		else {
			index = fileName.indexOf("/rules"); //$NON-NLS-1$
			if (index > 0) {
				baseFile = fileName.substring(index);
				baseFolder = "/rules"; //$NON-NLS-1$
			}
		}
		// Entries that match neither folder are skipped.
		if (baseFile != null) {
			String stateLocation = AnalysisCorePlugin.getDefault().getStateLocation().toOSString();
			StringBuffer sb = new StringBuffer(stateLocation);
			sb.append(baseFile);
			byte[] buffer = new byte[1024];
			FileOutputStream os = null;
			try {
				File target = new File(sb.toString());
				// An entry whose resolved path lands outside its folder, e.g.
				// '/x/rules/../../other', is skipped with nothing written.
				if (!isInsideFolder(new File(stateLocation + baseFolder), target)) {
					return;
				}
				os = new FileOutputStream(target);
				int count = 0;
				// zip.read returns -1 at the end of the current entry, which ends the copy for
				// this entry only.
				while ((count = zip.read(buffer)) > 0) {
					os.write(buffer, 0, count);
				}
			}
			catch (IOException e) {
				Log.severe("", e); //$NON-NLS-1$
			}
			finally {
				if (os != null) {
					try {
						os.close();
					}
					catch (IOException e) {
						Log.severe("", e); //$NON-NLS-1$
					}
				}
			}
		}
	}

	/**
	 * Writes the zip files to the location specified
	 * @param zip
	 * @param basePath
	 */
	private void writeZipFiles(ZipOutputStream zip, String basePath)
	{
		// Lists the folder's direct children; listFiles gives null when the folder does not exist,
		// and then no entries are added.
		StringBuffer sb = new StringBuffer(AnalysisCorePlugin.getDefault().getStateLocation().toOSString());
		sb.append(basePath);
		File f = new File(sb.toString());
		File files[] = f.listFiles();
		if (files != null) {
			byte[] buffer = new byte[1024];
			for (int iCtr = 0; iCtr < files.length; iCtr++) {
				FileInputStream fi = null;
				try {
					// The file is opened before its entry is started, so one that cannot be
					// opened, such as a subfolder, is logged and adds no entry, and the loop goes
					// on.
					fi = new FileInputStream(files[iCtr]);
					// The entry name is the file's full path, which writeOutputFile later cuts
					// back to the part from the folder name on.
					zip.putNextEntry(new ZipEntry(files[iCtr].getPath()));
					int count = 0;
					while ((count = fi.read(buffer)) > 0) {
						zip.write(buffer, 0, count);
					}
					zip.closeEntry();
				}
				catch (IOException e) {
					Log.severe("", e); //$NON-NLS-1$
				}
				finally {
					if (fi != null) {
						try {
							fi.close();
						}
						catch (IOException e) {
							Log.severe("", e); //$NON-NLS-1$
						}
					}
				}
			}
		}
	}

	/**
	 * Default selection, such as a double-click, does nothing; only widgetSelected reacts.
	 */
	public void widgetDefaultSelected(SelectionEvent e)
	{

	}

	/**
	 * Checks whether the given file resolves to a location inside the given folder
	 * @param folder
	 * @param file
	 * @return true if the file lies within the folder
	 * @throws IOException
	 */
	private boolean isInsideFolder(File folder, File file) throws IOException
	{
		// Both sides are made canonical, so '..' segments and symbolic links resolve to the real
		// location before the comparison.
		String folderPath = folder.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		// The appended separator makes '/s/rules2/x' fail for folder '/s/rules', and the folder
		// itself does not count as inside it.
		return filePath.startsWith(folderPath + File.separator);
	}

	/**
	 * Returns a valid file name to write the rule/category
	 * @param id
	 * @return the id with characters not allowed in file names replaced by '_'
	 */
	private String getRuleFileName(String id)
	{
		// Each of nine characters that are not allowed in file names on some platforms becomes
		// '_'; e.g. 'a/b:c?' becomes 'a_b_c_'.
		String result = id.replace('/', '_');
		result = result.replace('\\', '_');
		result = result.replace(':', '_');
		result = result.replace('*', '_');
		result = result.replace('?', '_');
		result = result.replace('"', '_');
		result = result.replace('<', '_');
		result = result.replace('>', '_');
		result = result.replace('|', '_');
		return result;
	}

}
