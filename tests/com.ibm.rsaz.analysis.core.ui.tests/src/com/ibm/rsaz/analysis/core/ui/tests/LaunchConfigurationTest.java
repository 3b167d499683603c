/*
 * Tests analysis launch configurations end to end: each test builds a configuration with the
 * shared support helpers, saves and runs it, then checks which files were analysed or how many
 * results a rule gave. The UI tests drive the launch dialog, parameter styles and DomainComposite
 * by sending SWT events, as clicks and keystrokes would. Rule elements and their parameters are
 * shared by every test. So any test that changes one, such as maxLength, sets it back in a finally
 * block, because other tests expect the default of 100.
 */
package com.ibm.rsaz.analysis.core.ui.tests;

import static com.ibm.rsaz.analysis.core.ui.tests.AnalysisTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ibm.rsaz.analysis.core.AnalysisConstants;
import com.ibm.rsaz.analysis.core.element.AnalysisParameter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.history.AnalysisHistoryFactory;
import com.ibm.rsaz.analysis.core.ui.AnalysisUIPlugin;
import com.ibm.rsaz.analysis.core.ui.UIMessages;
import com.ibm.rsaz.analysis.core.ui.internal.launch.DomainComposite;
import com.ibm.rsaz.analysis.core.ui.internal.launch.ProviderTab;
import com.ibm.rsaz.analysis.core.ui.model.DomainModel;
import com.ibm.rsaz.analysis.core.ui.styleparameter.AbstractAnalysisParameterStyle;
import com.ibm.rsaz.analysis.core.ui.styleparameter.AnalysisParameterStyleManager;
import com.ibm.rsaz.analysis.core.ui.styleparameter.TextAnaylsisParameterStyle;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.debug.internal.ui.launchConfigurations.LaunchConfigurationsDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkingSet;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Analysis launch configurations: the scope (workspace, working sets, projects), the rules and parameters chosen in
 * the launch dialog, the error dialogs for nothing selected and for a busy analysis, the integer text parameter
 * style, empty values where a text style allows them, the stylesheet of a rule's details, and the export and
 * import of a rule selection.
 */
@SuppressWarnings("restriction")
public class LaunchConfigurationTest {

	/**
	 * Created anew for each test in setUp and disposed in tearDown, so the projects and histories
	 * it makes do not carry from one test to the next.
	 */
	private AnalysisTestSupport support;
	/**
	 * Made in setUp, so every test starts with this project and its Foo.java and Bar.java.
	 */
	private IProject first;

	@Before
	public void setUp() throws Exception {
		support = new AnalysisTestSupport();
		first = support.project("First");
	}

	@After
	public void tearDown() throws Exception {
		support.dispose();
	}

	@Test
	public void workspaceScopeAnalysesOpenProjectsOnly() throws Exception {
		support.project("Second");
		// A closed project, whose files must be missing from the expected set below, although it
		// is in the workspace.
		support.project("Closed").close(null);
		AnalysisHistory history = support.run(support.save(configuration("workspace", TODO)));
		// Two files from each open project, four in all; the closed project adds none.
		assertEquals(Set.of("/First/Bar.java", "/First/Foo.java", "/Second/Bar.java", "/Second/Foo.java"), files(history));
	}

	@Test
	public void workingSetScopeAnalysesItsResources() throws Exception {
		IProject second = support.project("Second");
		IWorkingSet set = support.add(PlatformUI.getWorkbench().getWorkingSetManager()
				.createWorkingSet("Analysed", new IProject[] { second }));
		ILaunchConfigurationWorkingCopy wc = configuration("working set", TODO);
		// Scope 1 analyses working sets and scope 2 (below) a project list; the first test leaves
		// the attribute unset and gets the workspace.
		wc.setAttribute("analysisInput", 1);
		// The attribute holds working-set names, so the set is found by the name it was created
		// with.
		wc.setAttribute("analysisWorkingSetList", List.of(set.getName()));
		assertEquals(Set.of("/Second/Bar.java", "/Second/Foo.java"), files(support.run(support.save(wc))));
	}

	@Test
	public void projectScopeAnalysesTheListedProjects() throws Exception {
		support.project("Second");
		ILaunchConfigurationWorkingCopy wc = configuration("projects", TODO);
		wc.setAttribute("analysisInput", 2);
		// Only First is listed, so the files of Second, which also exists, must not appear.
		wc.setAttribute("analysisProjectList", List.of("First"));
		assertEquals(Set.of("/First/Bar.java", "/First/Foo.java"), files(support.run(support.save(wc))));
	}

	@Test
	public void ruleAndParameterChosenInTheLaunchDialog() throws Exception {
		// No rules given, so all three rule attributes start false; the assertions after the first
		// apply depend on this.
		ILaunchConfiguration conf = support.save(configuration("dialog"));

		// check the line length rule in the Rules tab, as a click on its check box does
		LaunchConfigurationsDialog dialog = openDialog(conf);
		Tree tree = find(providerTab(dialog).getControl(), Tree.class).get(0);
		TreeItem item = ruleItem(tree);
		// setChecked alone sends no event, so the Selection event with detail CHECK below is what
		// makes the tab record the rule as chosen.
		item.setChecked(true);
		Event check = new Event();
		check.item = item;
		check.detail = SWT.CHECK;
		tree.notifyListeners(SWT.Selection, check);
		// Apply writes the tab's state into the saved configuration; the attribute reads below see
		// the change only after it.
		dialog.getTabViewer().handleApplyPressed();
		dialog.close();
		assertTrue(conf.getAttribute(LINE_LENGTH, false));
		assertFalse(conf.getAttribute(TODO, false));
		assertFalse(conf.getAttribute(TRAILING, false));
		AnalysisHistory history = support.run(conf);
		// With the default maxLength of 100 the rule finds one line, and only in Foo.java.
		assertEquals(1, count(history, LINE_LENGTH));
		assertEquals(Set.of("/First/Foo.java"), files(history));

		// select it again and lower maxLength in its Variables tab
		dialog = openDialog(conf);
		ProviderTab tab = providerTab(dialog);
		tree = find(tab.getControl(), Tree.class).get(0);
		item = ruleItem(tree);
		assertTrue(item.getChecked());
		// A Selection event without the CHECK detail acts as a plain click on the row, which shows
		// the rule's parameters in the tab.
		Event select = new Event();
		select.item = item;
		tree.notifyListeners(SWT.Selection, select);
		Text maxLength = null;
		for (Text text : find(tab.getControl(), Text.class)) {
			// The maxLength field is told apart from other text fields by its current value, the
			// default 100.
			if ("100".equals(text.getText())) {
				maxLength = text;
			}
		}
		assertNotNull(maxLength);
		maxLength.setText("50");
		dialog.getTabViewer().handleApplyPressed();
		dialog.close();
		// The parameter is stored in the configuration as a string attribute.
		assertEquals("50", conf.getAttribute(MAX_LENGTH, ""));
		// Lowering the limit from 100 to 50 raises the results from 1 to 3.
		assertEquals(3, count(support.run(conf), LINE_LENGTH));
	}

	@Test
	public void nothingSelectedShowsAnErrorAndFindsNothing() throws Exception {
		// Set up before the launch because the dialog opens during it; the returned flag is
		// awaited below.
		AtomicBoolean shown = support.closeDialog(UIMessages.messagebox_no_selection_title);
		launch(support.save(configuration("nothing")));
		support.await(shown::get, "the no-selection dialog");
		// Passes with no loop pass if the launch added no history; any history it did add must be
		// empty.
		for (AnalysisHistory history : support.newHistories()) {
			assertTrue(history.getAllResults().isEmpty());
		}
	}

	@Test
	public void busyAnalysisShowsAnErrorAndAddsNoHistory() throws Exception {
		AnalysisHistory busy = AnalysisHistoryFactory.instance().createAnalysisHistory("x");
		// A history marked busy makes the launch show the busy dialog instead of starting.
		busy.setBusy(true);
		AtomicBoolean shown = support.closeDialog(UIMessages.busy_dialog_title);
		launch(support.save(configuration("while busy", TODO)));
		support.await(shown::get, "the busy dialog");
		// The busy history is the only new one, so the refused launch added none of its own.
		assertEquals(List.of(busy), support.newHistories());
	}

	@Test
	public void integerTextStyleValidatesAndStoresUsFormat() {
		AnalysisParameter parameter = element(LINE_LENGTH).getParameter("maxLength");
		Shell shell = new Shell(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		try {
			shell.setLayout(new GridLayout(1, false));
			TextAnaylsisParameterStyle style = (TextAnaylsisParameterStyle) AnalysisParameterStyleManager.getAnalysisParameterStyle("text");
			style.setParameter(parameter);
			style.createStyleViewer(shell);
			Text text = (Text) style.getEditControl();
			// maxLength is an integer parameter, so an empty field is invalid.
			text.setText("");
			assertFalse(style.isValid());
			text.setText("1200");
			assertTrue(style.isValid());
			style.updateParameterValue();
			// The value is stored with US grouping, so the typed 1200 becomes "1,200".
			assertEquals("1,200", parameter.getValue());

			// A Verify listener clears doit to refuse a keystroke: the letter is refused, the
			// digit below is kept.
			Event letter = new Event();
			letter.character = 'a';
			letter.text = "a";
			text.notifyListeners(SWT.Verify, letter);
			assertFalse(letter.doit);
			Event digit = new Event();
			digit.character = '7';
			digit.text = "7";
			text.notifyListeners(SWT.Verify, digit);
			assertTrue(digit.doit);
		} finally {
			// Restores the shared default, which the dialog test finds its field by.
			parameter.setValue("100");
			shell.dispose();
		}
	}

	@Test
	public void textStylesAcceptAnEmptyValueWhereAllowed() {
		Shell shell = new Shell(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		try {
			shell.setLayout(new GridLayout(1, false));
			for (String id : List.of("text", "multitext")) {
				// A parameter given only a label, with nothing else set, for which an empty value
				// must be valid in both styles.
				AnalysisParameter optional = new AnalysisParameter();
				optional.setLabel("Optional");
				AbstractAnalysisParameterStyle style = AnalysisParameterStyleManager.getAnalysisParameterStyle(id);
				style.setParameter(optional);
				((Text) style.createStyleViewer(shell)).setText("");
				assertTrue(id, style.isValid());
			}
		} finally {
			shell.dispose();
		}
	}

	@Test
	public void stylesheetIsReadFromItsBundleFile() throws Exception {
		// toFileURL gives a file path even when the bundle is packed, so the entry can be read
		// with java.nio.
		URL url = FileLocator.toFileURL(Platform.getBundle("sample.analysis.rules").getEntry("html/todo.html"));
		List<String> lines = Files.readAllLines(new File(url.getPath()).toPath(), StandardCharsets.UTF_8);
		// Expected is the file's lines, each followed by the separator, e.g. lines "a" and "b"
		// give "a" + separator + "b" + separator.
		assertEquals(String.join(AnalysisConstants.LINE_SEPARATOR, lines) + AnalysisConstants.LINE_SEPARATOR,
				AnalysisUIPlugin.getStylesheet("sample.analysis.rules", "html/todo.html"));
	}

	@Test
	public void ruleSelectionExportedAndImported() throws Exception {
		// Two rules chosen plus a changed maxLength, so the export must carry both ids and a
		// parameter line.
		ILaunchConfigurationWorkingCopy chosen = configuration("chosen", TODO, LINE_LENGTH);
		chosen.setAttribute(MAX_LENGTH, "80");
		Shell shell = new Shell(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		Path file = Files.createTempFile("rules", ".dat");
		try {
			DomainComposite composite = new DomainComposite(shell);
			DomainModel model = DomainModel.getInstance();
			// load fills the singleton DomainModel, which is what exportToFile writes out.
			composite.load(chosen);
			model.exportToFile(file.toString());
			List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
			List<String> ids = new ArrayList<>();
			for (String line : lines) {
				// Parameter lines have the form MAX_LENGTH,80; every other line should be one
				// chosen rule id.
				if (!line.contains(".variable.")) {
					ids.add(line);
				}
			}
			assertEquals(Set.of(TODO, LINE_LENGTH), Set.copyOf(ids));
			// Set.copyOf drops duplicates, so the size check is what rules out a rule id written
			// twice.
			assertEquals(2, ids.size());
			assertTrue(lines.toString(), lines.contains(MAX_LENGTH + ",80"));

			// Loading an empty configuration clears the model, so the values saved next can come
			// only from the import.
			composite.load(configuration("empty"));
			model.importFromFile(file.toString());
			ILaunchConfigurationWorkingCopy imported = configuration("imported");
			// save writes the model's current selection and parameter values into the working
			// copy.
			composite.save(imported);
			assertTrue(imported.getAttribute(TODO, false));
			assertTrue(imported.getAttribute(LINE_LENGTH, false));
			assertFalse(imported.getAttribute(TRAILING, false));
			assertEquals("80", imported.getAttribute(MAX_LENGTH, ""));
		} finally {
			// Loading the configuration with 80 can change the shared parameter, so it is set back
			// to 100.
			element(LINE_LENGTH).getParameter("maxLength").setValue("100");
			shell.dispose();
			Files.delete(file);
		}
	}

	@Test
	public void importReportsUnknownRules() throws Exception {
		Shell shell = new Shell(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		Path file = Files.createTempFile("rules", ".dat");
		List<String> warnings = new ArrayList<>();
		// Keeps only WARNING messages from the platform log, where an unknown rule id is reported.
		ILogListener log = (status, plugin) -> {
			if (status.getSeverity() == IStatus.WARNING) {
				warnings.add(status.getMessage());
			}
		};
		Platform.addLogListener(log);
		try {
			// A known id, an unknown id and the id of a rule made from a template; the last must
			// bring up a warning dialog titled with the Rules tab name.
			Files.write(file, List.of(TODO, "no.such.rule", "sample.analysis.rules.text.7"), StandardCharsets.UTF_8);
			DomainComposite composite = new DomainComposite(shell);
			AtomicBoolean shown = support.closeDialog(UIMessages.provider_tab_name);
			DomainModel.getInstance().importFromFile(file.toString());
			assertTrue("no warning dialog for the rule made from a template", shown.get());
			assertTrue(warnings.toString(), warnings.stream().anyMatch(w -> w.endsWith(" no.such.rule")));
			ILaunchConfigurationWorkingCopy imported = configuration("imported");
			composite.save(imported);
			// The valid id is still imported even though the file also holds ids that fail.
			assertTrue(imported.getAttribute(TODO, false));
		} finally {
			// The listener is platform-wide, so it is removed here even if an assertion failed.
			Platform.removeLogListener(log);
			shell.dispose();
			Files.delete(file);
		}
	}

	/**
	 * Opens without blocking, so the test can work with the dialog; each caller must close it.
	 */
	private static LaunchConfigurationsDialog openDialog(ILaunchConfiguration conf) {
		LaunchConfigurationsDialog dialog = new LaunchConfigurationsDialog(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				DebugUIPlugin.getDefault().getLaunchConfigurationManager().getLaunchGroup(GROUP));
		// With this mode and initial selection the dialog opens showing the given configuration.
		dialog.setOpenMode(LaunchConfigurationsDialog.LAUNCH_CONFIGURATION_DIALOG_OPEN_ON_SELECTION);
		dialog.setInitialSelection(new StructuredSelection(conf));
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	/** @return the item of the line length rule, its provider and category expanded as by clicks */
	private static TreeItem ruleItem(Tree tree) {
		// The provider and then its category are expanded; each Expand event goes to the tree's
		// listeners first, as a click would, so the children can be filled before the item opens.
		for (String id : new String[] { PROVIDER, CATEGORY }) {
			Event expand = new Event();
			expand.item = item(tree.getItems(), element(id));
			tree.notifyListeners(SWT.Expand, expand);
			((TreeItem) expand.item).setExpanded(true);
		}
		TreeItem item = item(tree.getItems(), element(LINE_LENGTH));
		// Fails the test here if the line length rule is not found in the expanded tree.
		assertNotNull(item);
		return item;
	}

	private ProviderTab providerTab(LaunchConfigurationsDialog dialog) {
		for (ILaunchConfigurationTab tab : dialog.getTabs()) {
			if (tab instanceof ProviderTab) {
				// The tab is made active and events are settled before its controls are searched
				// by callers.
				dialog.setActiveTab(tab);
				support.settle();
				return (ProviderTab) tab;
			}
		}
		// Thrown when the dialog shows no ProviderTab for this launch group.
		throw new AssertionError("no Rules tab");
	}
}
