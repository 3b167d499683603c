/*
 * Opens the analysis preference pages and the custom category and rule wizards without blocking,
 * presses their buttons by firing Selection events, and checks both the widgets and the state
 * behind them: the core preference, the elements of AnalysisProviderManager, the marker types and
 * the files under the core plug-in's state location. setUp records which category and rule files
 * exist and the text template's parameter values. tearDown closes every opened window, removes the
 * custom elements still registered, deletes the files added since, restores the template, clears
 * the severity preference, reloads the manager and disposes the shared support, so tests may add
 * template parameters or leave custom items behind.
 */
package com.ibm.rsaz.analysis.core.ui.tests;

import static com.ibm.rsaz.analysis.core.ui.tests.AnalysisTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.rsaz.analysis.core.AnalysisCorePlugin;
import com.ibm.rsaz.analysis.core.CoreMessages;
import com.ibm.rsaz.analysis.core.category.DefaultAnalysisCategory;
import com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement;
import com.ibm.rsaz.analysis.core.element.AnalysisParameter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.manager.AnalysisProviderManager;
import com.ibm.rsaz.analysis.core.provider.AbstractAnalysisProvider;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;
import com.ibm.rsaz.analysis.core.template.RuleTemplate;
import com.ibm.rsaz.analysis.core.ui.UIMessages;
import com.ibm.rsaz.analysis.core.ui.internal.launch.DomainComposite;
import com.ibm.rsaz.analysis.core.ui.internal.preferences.customrules.AddCategoryWizard;
import com.ibm.rsaz.analysis.core.ui.internal.preferences.customrules.AddRuleWizard;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Preferences: three or five severity levels, and the custom categories and rules made by the wizards of the Custom
 * Rules page, deleted on that page, reset by Restore Defaults and read back from their files.
 */
public class CustomRulesTest {

	/**
	 * Page ids handed to PreferencesUtil; CORE serves as preference node, marker type prefix and
	 * LEVELS key prefix.
	 */
	private static final String SEVERITY_PAGE = "com.ibm.rsaz.analysis.core.ui.preferences.AnalysisSeverityLevelsPreferencePage";
	private static final String CUSTOM_PAGE = "com.ibm.rsaz.analysis.core.ui.preferences.AnalysisCustomRulePreferencePage";
	private static final String CORE = "com.ibm.rsaz.analysis.core";
	/**
	 * Boolean preference that is true while five severity levels are in use.
	 */
	private static final String LEVELS = CORE + ".analysisSeverityLevels";
	/**
	 * The sample template whose rules look for their text parameter; custom rules made from it
	 * take ids that start with it.
	 */
	private static final String TEMPLATE = "sample.analysis.rules.text";

	private AnalysisTestSupport support;
	/**
	 * Every dialog a test opens, closed in tearDown even when an assertion failed.
	 */
	private final List<Window> windows = new ArrayList<>();
	/**
	 * File names per state-location folder before the test; tearDown deletes only names missing
	 * from these lists.
	 */
	private final Map<String, List<String>> files = new LinkedHashMap<>();
	/**
	 * The template's parameters with their values at setUp, so tearDown can drop any parameter a
	 * test added and set the values back.
	 */
	private final Map<AnalysisParameter, String> templateValues = new LinkedHashMap<>();

	@Before
	public void setUp() {
		support = new AnalysisTestSupport();
		for (String folder : new String[] { "categories", "rules" }) {
			files.put(folder, names(folder));
		}
		for (AnalysisParameter parameter : template().getParameters()) {
			templateValues.put(parameter, parameter.getValue());
		}
	}

	@After
	public void tearDown() throws Exception {
		for (Window window : windows) {
			window.close();
		}
		// Custom elements leave the manager before their files are deleted; collectCustom stops at
		// the first custom element on each branch, so rules inside a custom category are not
		// listed on their own.
		List<AbstractAnalysisElement> custom = new ArrayList<>();
		collectCustom(AnalysisProviderManager.getInstance(), custom);
		for (AbstractAnalysisElement element : custom) {
			if (element instanceof AbstractAnalysisRule) {
				AnalysisProviderManager.getInstance().removeCustomRule(element.getId());
			} else {
				AnalysisProviderManager.getInstance().removeCustomCategory(element.getId());
			}
		}
		files.forEach((folder, before) -> {
			for (String name : names(folder)) {
				if (!before.contains(name)) {
					file(folder, name).delete();
				}
			}
		});
		// retainAll removes parameters such as the added SEVERITY or hidden one, then each
		// recorded value is set back.
		template().getParameters().retainAll(templateValues.keySet());
		templateValues.forEach(AnalysisParameter::setValue);
		// Without the LEVELS key the preference reads as false, the three-level setting, and it is
		// flushed before the manager reloads.
		IEclipsePreferences core = InstanceScope.INSTANCE.getNode(CORE);
		core.remove(LEVELS);
		core.flush();
		AnalysisProviderManager.getInstance().reload();
		support.dispose();
	}

	@Test
	public void fiveSeverityLevelsRelabelAndMarkUntilDefaultsRestored() throws Exception {
		// the SEVERITY parameter the rule wizard adds to a template is relabelled too
		AnalysisParameter templateSeverity = parameter("SEVERITY", "2");
		template().addParameter(templateSeverity);
		PreferencePage page = openPreferences(SEVERITY_PAGE);
		// The check box is found by its label; setSelection alone sends no event, so click fires
		// the Selection its listener reacts to.
		Button five = button(page.getControl(), UIMessages.preference_use_5_severity_levels);
		assertFalse(five.getSelection());
		five.setSelection(true);
		click(five);
		pressOk(page);
		assertTrue(InstanceScope.INSTANCE.getNode(CORE).getBoolean(LEVELS, false));
		// Five levels relabel every rule's SEVERITY combo, and the SEVERITY parameter just added
		// to the template gets the same list.
		assertEquals(List.of(CoreMessages.label_parameter_severity_info, CoreMessages.label_parameter_severity_minor,
				CoreMessages.label_parameter_severity_major, CoreMessages.label_parameter_severity_critical,
				CoreMessages.label_parameter_severity_blocker), severities(TODO));
		assertEquals(severities(TODO), templateSeverity.getComboValues());

		IFile foo = support.project("LevelsProject").getFile("Foo.java");
		ILaunchConfigurationWorkingCopy wc = configuration("five levels", TODO, TRAILING, LINE_LENGTH);
		wc.setAttribute(LINE_LENGTH + ".variable.SEVERITY", "4");
		try {
			support.run(support.save(wc));
		} finally {
			// The finally puts the shared rule element's severity back to 2 whether or not the run
			// succeeds, so later runs see it unchanged.
			element(LINE_LENGTH).getParameter("SEVERITY").setValue("2");
		}
		assertEquals(1, markers(foo, "analysisInfoMarker"));
		assertEquals(2, markers(foo, "analysisMinorMarker"));
		assertEquals(1, markers(foo, "analysisBlockerMarker"));
		assertEquals(4, markers(foo, "analysisMarker"));

		page = openPreferences(SEVERITY_PAGE);
		five = button(page.getControl(), UIMessages.preference_use_5_severity_levels);
		assertTrue(five.getSelection());
		// Restore Defaults, found by JFace's own button label, clears the check box before OK is
		// pressed.
		click(button(page.getControl(), JFaceResources.getString("defaults")));
		assertFalse(five.getSelection());
		pressOk(page);
		assertFalse(InstanceScope.INSTANCE.getNode(CORE).getBoolean(LEVELS, false));
		assertEquals(List.of(CoreMessages.label_parameter_severity_recommendation, CoreMessages.label_parameter_severity_warning,
				CoreMessages.label_parameter_severity_severe), severities(TODO));
		assertEquals(CORE + ".analysisRecommendationMarker", ((AbstractAnalysisRule) element(TODO)).getMarkerType());
	}

	@Test
	public void newCategoryUnderStyleIsSavedAndShown() throws Exception {
		AddCategoryWizard wizard = new AddCategoryWizard();
		// The wizard starts with the style category selected as parent; Next leads to the page
		// with the name field.
		WizardDialog dialog = openWizard(wizard, new StructuredSelection(element(CATEGORY)));
		press(dialog, IDialogConstants.NEXT_ID);
		editableText(dialog).setText("My checks");
		press(dialog, IDialogConstants.FINISH_ID);

		DefaultAnalysisCategory category = (DefaultAnalysisCategory) wizard.getCreatedElement();
		assertTrue(category.isCustom());
		assertEquals("My checks", category.getLabel());
		assertSame(element(CATEGORY), category.getOwner());
		assertSame(category, element(category.getId()));
		// A category file is named by the id alone, without the .xml that rule files carry.
		assertTrue(file("categories", category.getId()).isFile());

		// The launch dialog's rule tree is built in a shell of its own, which the finally
		// disposes.
		Shell shell = new Shell(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		try {
			DomainComposite rules = new DomainComposite(shell);
			// Child items exist only once expanded, so the whole tree is expanded before searching
			// it by data.
			rules.getDomainTreeViewer().expandAll();
			TreeItem item = item(rules.getDomainTree().getItems(), category);
			assertNotNull("not in the launch dialog's rules tree", item);
			assertEquals(NLS.bind(UIMessages.rule_label, new Object[] { "My checks", "0", "0" }), item.getText());
		} finally {
			shell.dispose();
		}
		// On the Custom Rules page the category appears in the first tree with its plain label.
		TreeItem item = item(trees(openPreferences(CUSTOM_PAGE)).get(0).getItems(), category);
		assertNotNull("not in the preference page's category tree", item);
		assertEquals("My checks", item.getText());
	}

	@Test
	public void newRuleNeedsItsTextAndFindsIt() throws Exception {
		support.project("RuleProject");
		AddRuleWizard wizard = new AddRuleWizard();
		WizardDialog dialog = openWizard(wizard, StructuredSelection.EMPTY);
		// With the empty selection Next starts disabled, as the message says a provider cannot
		// hold a rule; selecting the style category in the page's first tree enables it.
		assertFalse("a provider cannot hold a rule", button(dialog.getShell(), IDialogConstants.NEXT_ID).isEnabled());
		select(find(dialog.getCurrentPage().getControl(), Tree.class).get(0), element(CATEGORY));
		press(dialog, IDialogConstants.NEXT_ID);
		// The second Next reaches the parameter page, where Finish stays disabled until the text
		// parameter is filled in.
		press(dialog, IDialogConstants.NEXT_ID);
		assertFalse(button(dialog.getShell(), IDialogConstants.FINISH_ID).isEnabled());
		assertFalse(wizard.canFinish());
		editableText(dialog).setText("String");
		assertTrue(wizard.canFinish());
		press(dialog, IDialogConstants.FINISH_ID);

		AbstractAnalysisRule rule = (AbstractAnalysisRule) wizard.getCreatedElement();
		// A custom rule's id is the template id followed by a numeric suffix.
		assertTrue(rule.getId(), rule.getId().matches("sample\\.analysis\\.rules\\.text\\.\\d+"));
		assertTrue(rule.isCustom());
		assertSame(element(CATEGORY), rule.getOwner());
		assertEquals("Avoid the text String", rule.getLabelWithParameters());
		Properties saved = new Properties();
		// The rule file is Properties XML, with each parameter value under the key
		// parameter.<name>.
		try (InputStream in = new FileInputStream(file("rules", rule.getId() + ".xml"))) {
			saved.loadFromXML(in);
		}
		assertEquals("String", saved.getProperty("parameter.text"));

		AnalysisHistory history = support.run(support.save(configuration("custom rule", rule.getId())));
		assertEquals(3, count(history, rule.getId()));
		assertEquals(Set.of("/RuleProject/Foo.java"), files(history));
	}

	@Test
	public void focusedEditorShowsItsOwnParameterDescription() {
		// a parameter without an editor before the others, as the description once came by position
		AnalysisParameter hidden = new AnalysisParameter();
		hidden.setName("hidden");
		hidden.setStyle("none");
		hidden.setDescription("Not edited.");
		// Put first, the hidden parameter moves the template's first own parameter to index 1,
		// which the last assertion reads.
		template().getParameters().add(0, hidden);
		WizardDialog dialog = openWizard(new AddRuleWizard(), new StructuredSelection(element(CATEGORY)));
		press(dialog, IDialogConstants.NEXT_ID);
		press(dialog, IDialogConstants.NEXT_ID);
		Text description = null;
		// The loop keeps the last read-only Text, the description field the assertions read.
		for (Text text : find(dialog.getCurrentPage().getControl(), Text.class)) {
			description = (text.getStyle() & SWT.READ_ONLY) != 0 ? text : description;
		}
		// The first combo is the severity editor, so focusing it must show the severity
		// description.
		find(dialog.getCurrentPage().getControl(), Combo.class).get(0).notifyListeners(SWT.FocusIn, new Event());
		assertEquals(CoreMessages.label_parameter_severity_description, description.getText());
		editableText(dialog).notifyListeners(SWT.FocusIn, new Event());
		assertEquals(template().getParameters().get(1).getDescription(), description.getText());
	}

	@Test
	public void deleteRuleThenItsEmptyCategory() {
		AnalysisProviderManager manager = AnalysisProviderManager.getInstance();
		// Items made straight through the manager, without the wizards; the rule's only given
		// parameter is its text.
		DefaultAnalysisCategory category = manager.addCustomCategory(element(CATEGORY), "Doomed");
		AbstractAnalysisRule rule = manager.addCustomRule(template(), category, List.of(parameter("text", "int")));
		PreferencePage page = openPreferences(CUSTOM_PAGE);
		Tree categories = trees(page).get(0);
		Tree rules = trees(page).get(1);
		Button deleteCategory = button(page.getControl(), UIMessages.preference_custom_button_delete_category);
		select(categories, category);
		// A category cannot be deleted while it still holds a rule.
		assertFalse("the category still holds a rule", deleteCategory.isEnabled());

		select(rules, rule);
		// Deleting on the page, without OK, removes the tree item, the registered element and the
		// rule file at once.
		click(button(page.getControl(), UIMessages.preference_custom_button_delete_rule));
		assertNull(item(rules.getItems(), rule));
		assertNull(element(rule.getId()));
		assertFalse(file("rules", rule.getId() + ".xml").exists());

		select(categories, category);
		// With its rule gone the category's delete button is enabled, which click asserts before
		// firing.
		click(deleteCategory);
		assertNull(item(categories.getItems(), category));
		assertNull(element(category.getId()));
		assertFalse(file("categories", category.getId()).exists());
	}

	@Test
	public void restoreDefaultsRemovesAllCustomItems() {
		AnalysisProviderManager manager = AnalysisProviderManager.getInstance();
		DefaultAnalysisCategory category = manager.addCustomCategory(element(CATEGORY), "Nested");
		AbstractAnalysisRule inStyle = manager.addCustomRule(template(), element(CATEGORY), List.of(parameter("text", "int")));
		AbstractAnalysisRule inNested = manager.addCustomRule(template(), category, List.of(parameter("text", "String")));
		PreferencePage page = openPreferences(CUSTOM_PAGE);
		// Restore Defaults alone, without OK, must empty both trees and remove both rules,
		// including the one in the nested category, and that category with its file.
		click(button(page.getControl(), JFaceResources.getString("defaults")));
		for (Tree tree : trees(page)) {
			assertEquals(0, tree.getItemCount());
		}
		for (AbstractAnalysisRule rule : List.of(inStyle, inNested)) {
			assertNull(element(rule.getId()));
			assertFalse(file("rules", rule.getId() + ".xml").exists());
		}
		assertNull(element(category.getId()));
		assertFalse(file("categories", category.getId()).exists());
	}

	@Test
	public void exportedFilesReadBackSkippingRulesWithoutTemplateOrCategory() throws Exception {
		AnalysisProviderManager manager = AnalysisProviderManager.getInstance();
		DefaultAnalysisCategory category = manager.addCustomCategory(element(CATEGORY), "Exported");
		AbstractAnalysisRule rule = manager.addCustomRule(template(), category,
				List.of(parameter("text", "String"), parameter("SEVERITY", "2")));
		File categoryFile = file("categories", category.getId());
		File ruleFile = file("rules", rule.getId() + ".xml");
		// what a .ccr holds, then a workspace without the items; the import copies the files back and loads them
		byte[] categoryBytes = Files.readAllBytes(categoryFile.toPath());
		byte[] ruleBytes = Files.readAllBytes(ruleFile.toPath());
		manager.removeCustomRule(rule.getId());
		manager.removeCustomCategory(category.getId());
		// Both deletes must succeed, so the files still exist after removal from the manager;
		// writing the saved bytes back then does what the import does.
		assertTrue(categoryFile.delete() && ruleFile.delete());
		Files.write(categoryFile.toPath(), categoryBytes);
		Files.write(ruleFile.toPath(), ruleBytes);
		// Two rule files that loading must skip: one names an unknown template, the other an
		// unknown parent category.
		writeRule("broken.template.1", "no.such.template", CATEGORY);
		writeRule(TEMPLATE + ".99", TEMPLATE, "no.such.category");
		// Categories load first, as the restored rule names the restored category as its parent.
		manager.loadCustomCategories();
		manager.loadCustomRules();

		assertNull(element("broken.template.1"));
		assertNull(element(TEMPLATE + ".99"));
		DefaultAnalysisCategory readCategory = (DefaultAnalysisCategory) element(category.getId());
		AbstractAnalysisRule readRule = (AbstractAnalysisRule) element(rule.getId());
		assertTrue(readCategory.isCustom() && readRule.isCustom());
		assertSame(readCategory, readRule.getOwner());
		assertEquals("String", readRule.getParameter("text").getValue());
		// The SEVERITY value 2 stored in the file comes back as the rule's severity.
		assertEquals(2, readRule.getSeverity());
		PreferencePage page = openPreferences(CUSTOM_PAGE);
		assertEquals("Exported", item(trees(page).get(0).getItems(), readCategory).getText());
		assertEquals("Avoid the text String", item(trees(page).get(1).getItems(), readRule).getText());
	}

	private static RuleTemplate template() {
		// Looks the template up by id among the sample provider's templates, failing the test when
		// it is absent.
		for (RuleTemplate template : ((AbstractAnalysisProvider) element(PROVIDER)).getRuleTemplates()) {
			if (TEMPLATE.equals(template.getId())) {
				return template;
			}
		}
		throw new AssertionError("no template " + TEMPLATE);
	}

	private static AnalysisParameter parameter(String name, String value) {
		AnalysisParameter parameter = new AnalysisParameter();
		parameter.setName(name);
		parameter.setValue(value);
		return parameter;
	}

	private static List<String> severities(String ruleId) {
		return element(ruleId).getParameter("SEVERITY").getComboValues();
	}

	private static int markers(IFile file, String type) throws Exception {
		// The true flag includes subtypes, which the count of the analysisMarker supertype relies
		// on.
		return file.findMarkers(CORE + "." + type, true, IResource.DEPTH_ZERO).length;
	}

	private static File file(String folder, String name) {
		// An empty name gives the folder itself, which names lists.
		return AnalysisCorePlugin.getDefault().getStateLocation().append(folder).append(name).toFile();
	}

	private static List<String> names(String folder) {
		String[] names = file(folder, "").list();
		// File.list returns null when the folder does not exist yet, taken as no files.
		return names == null ? List.of() : Arrays.asList(names);
	}

	private static void writeRule(String id, String template, String parent) throws Exception {
		// Writes a rule file in the same Properties XML form the saved-rule test reads, with the
		// text parameter fixed to x.
		Properties properties = new Properties();
		properties.setProperty("id", id);
		properties.setProperty("template", template);
		properties.setProperty("parent", parent);
		properties.setProperty("parameter.text", "x");
		try (OutputStream out = new FileOutputStream(file("rules", id + ".xml"))) {
			properties.storeToXML(out, null);
		}
	}

	private static void collectCustom(AbstractAnalysisElement parent, List<AbstractAnalysisElement> custom) {
		// Depth first; a custom element is added without descending into it, so only the topmost
		// custom element of each branch is collected.
		for (AbstractAnalysisElement element : parent.getOwnedElements()) {
			if (element instanceof AbstractAnalysisRule ? ((AbstractAnalysisRule) element).isCustom()
					: element instanceof DefaultAnalysisCategory && ((DefaultAnalysisCategory) element).isCustom()) {
				custom.add(element);
			} else {
				collectCustom(element, custom);
			}
		}
	}

	private PreferencePage openPreferences(String pageId) {
		// Opens without blocking so the test can drive the page, and records the dialog for
		// tearDown.
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), pageId, null, null);
		windows.add(dialog);
		dialog.setBlockOnOpen(false);
		dialog.open();
		return (PreferencePage) dialog.getSelectedPage();
	}

	private void pressOk(PreferencePage page) {
		click(button(page.getShell(), IDialogConstants.OK_ID));
		// Settling lets the events posted by OK run before the test reads the preferences.
		support.settle();
	}

	private WizardDialog openWizard(IWorkbenchWizard wizard, IStructuredSelection selection) {
		// init gets the selection before the dialog exists; the cast needs the wizard to be an
		// IPageChangedListener, and it is added before create and open so it sees every page
		// change the Next presses cause.
		wizard.init(PlatformUI.getWorkbench(), selection);
		WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
		windows.add(dialog);
		dialog.setBlockOnOpen(false);
		dialog.addPageChangedListener((IPageChangedListener) wizard);
		dialog.create();
		dialog.open();
		return dialog;
	}

	private static void press(WizardDialog dialog, int buttonId) {
		click(button(dialog.getShell(), buttonId));
	}

	private static Text editableText(WizardDialog dialog) {
		// Depth first, the first Text without READ_ONLY; on the parameter page the read-only one
		// is the description.
		for (Text text : find(dialog.getCurrentPage().getControl(), Text.class)) {
			if ((text.getStyle() & SWT.READ_ONLY) == 0) {
				return text;
			}
		}
		throw new AssertionError("no text field on " + dialog.getCurrentPage().getName());
	}

	private static List<Tree> trees(PreferencePage page) {
		// Depth-first order puts the category tree first and the rule tree second on the Custom
		// Rules page, as the tests index them.
		return find(page.getControl(), Tree.class);
	}

	/** @return the button with this text, or with this dialog button id */
	private static Button button(Control root, Object textOrId) {
		for (Button button : find(root, Button.class)) {
			// JFace dialog buttons hold their id as an Integer in getData, so one search finds
			// Next, Finish or OK by id and other buttons by label.
			if (textOrId.equals(button.getText()) || textOrId.equals(button.getData())) {
				return button;
			}
		}
		throw new AssertionError("no button " + textOrId);
	}

	private static void click(Button button) {
		// Shadows the statically imported click, so every click in this class first asserts the
		// button is enabled, since notifyListeners would run a disabled button's listeners too.
		assertTrue(button.getText() + " is disabled", button.isEnabled());
		button.notifyListeners(SWT.Selection, new Event());
	}

	private static void select(Tree tree, Object element) {
		TreeItem item = item(tree.getItems(), element);
		assertNotNull("no item of " + element, item);
		// setSelection sends no Selection event, so one is fired with its item set, as listeners
		// get from a user's click.
		tree.setSelection(item);
		Event event = new Event();
		event.item = item;
		tree.notifyListeners(SWT.Selection, event);
	}
}
