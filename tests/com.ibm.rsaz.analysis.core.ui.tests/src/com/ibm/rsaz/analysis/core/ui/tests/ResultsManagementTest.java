/*
 * Runs the Analysis Results view and its dialogs against real analysis runs, and asserts what each
 * step leaves behind. Each test takes a fresh support helper and a project in setUp and disposes
 * the helper in tearDown. Histories are made by saving and running configurations. The UI is then
 * driven through widgets found in the view or the dialog, and the effects are read back: the
 * history list, the tab folders, the markers, the files, and the histories rebuilt by the
 * importer. The history listeners are fired with 0 and then 1 around an imported or running
 * history, in that order.
 */
package com.ibm.rsaz.analysis.core.ui.tests;

import static com.ibm.rsaz.analysis.core.ui.tests.AnalysisTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ibm.common.components.staticanalysis.core.exceptions.SAResultException;
import com.ibm.common.components.staticanalysis.core.results.SAResultsFactory;
import com.ibm.rsaz.analysis.core.AnalysisCorePlugin;
import com.ibm.rsaz.analysis.core.CoreMessages;
import com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.history.AnalysisHistoryFactory;
import com.ibm.rsaz.analysis.core.internal.history.importer.SAAnalysisHistoryImporter;
import com.ibm.rsaz.analysis.core.provider.AbstractAnalysisProvider;
import com.ibm.rsaz.analysis.core.ui.UIMessages;
import com.ibm.rsaz.analysis.core.ui.internal.dialogs.ExportDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IViewPart;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Managing analysis results: deleting a history in the Analysis Results view, exporting a provider's results in
 * each format of the Export dialog (enabled unless its own analysis runs) and importing them back as the Import
 * action does, rejecting files that are no results files, and keeping finished analyses across restarts.
 */
@SuppressWarnings("restriction")
public class ResultsManagementTest {

	/**
	 * These are the rule ids whose result counts assertSameResults compares one by one.
	 */
	private static final List<String> RULES = List.of(TODO, TRAILING, LINE_LENGTH);

	private AnalysisTestSupport support;
	private IProject project;

	@Before
	public void setUp() throws Exception {
		support = new AnalysisTestSupport();
		project = support.project("ManageProject");
	}

	@After
	public void tearDown() throws Exception {
		support.dispose();
	}

	@Test
	public void deletingTheLastHistoryRemovesItsTabsMarkersAndFileAndSelectsTheOneBefore() throws Exception {
		// Older is saved and run first, so the next assertion expects the two new histories at the
		// end of the list, with newer before older.
		AnalysisHistory older = support.run(support.save(configuration("delete", TODO, TRAILING)));
		AnalysisHistory newer = support.run(support.save(configuration("keep", TODO, TRAILING)));
		List<AnalysisHistory> list = AnalysisHistoryFactory.instance().getHistoryList();
		assertEquals(List.of(newer, older), list.subList(list.size() - 2, list.size()));
		TreeViewer histories = viewer(page().findView(VIEW), list);
		// The frame is the tree's grandparent, and visibleTabs searches it for the tab folder that
		// is currently showing.
		Control frame = histories.getTree().getParent().getParent();
		histories.setSelection(new StructuredSelection(newer));
		TabFolder newerTabs = visibleTabs(frame);
		histories.setSelection(new StructuredSelection(older));
		TabFolder olderTabs = visibleTabs(frame);
		// Each history selected in the list shows its own tab folder, so a disposed folder can
		// later be told apart from the surviving one.
		assertNotSame(newerTabs, olderTabs);
		File file = AnalysisHistoryFactory.instance().getHistoryFile(older);
		assertTrue(file.isFile());
		IFile foo = project.getFile("Foo.java");
		// Three markers on Foo.java carry the older history's id; this count must drop to zero
		// after the delete.
		assertEquals(3, markers(foo, older));

		click(toolItem(histories.getTree().getParent(), UIMessages.action_delete_tooltip));
		// The checks below need the removal to have finished, so the test waits until the list no
		// longer holds older rather than assuming the click completed it.
		support.await(() -> !list.contains(older), "the history removed");
		support.settle();
		// After the delete, the selection must fall back to newer and its tab folder must be shown
		// again, not rebuilt.
		assertSame(newer, histories.getStructuredSelection().getFirstElement());
		assertTrue(olderTabs.isDisposed());
		assertSame(newerTabs, visibleTabs(frame));
		assertNull(item(histories.getTree().getItems(), older));
		assertEquals(0, markers(foo, older));
		assertFalse(file.exists());
		// Only the deleted history's markers go: newer still has its three on the same file.
		assertEquals(3, markers(foo, newer));
	}

	@Test
	public void eachExportFormatIsImportedBackWithTheSameResults() throws Exception {
		AnalysisHistory history = support.run(support.save(configuration("export", TODO, TRAILING, LINE_LENGTH)));
		IViewPart view = page().findView(VIEW);
		TreeViewer histories = viewer(view, AnalysisHistoryFactory.instance().getHistoryList());
		String target = project.getLocation().append("results").toOSString();
		// The index into this array is also the index selected in the format list, so 0 pairs the
		// results format with .saresult and 1 pairs CSV with .csv; format 1 must yield target +
		// ".csv".
		String[] extensions = { ".saresult", ".csv" };
		for (int format = 0; format < extensions.length; format++) {
			// as the provider tab's Export action: the dialog, then the export its job runs
			ExportDialog dialog = new ExportDialog(page().getWorkbenchWindow().getShell(), history, (AbstractAnalysisProvider) element(PROVIDER));
			// Without this, open would block in its own event loop and the test could not reach
			// the dialog's widgets.
			dialog.setBlockOnOpen(false);
			dialog.open();
			Shell shell = dialog.getShell();
			org.eclipse.swt.widgets.List formats = find(shell, org.eclipse.swt.widgets.List.class).get(0);
			assertEquals(List.of(CoreMessages.exporter_results_label, CoreMessages.exporter_csv_label), Arrays.asList(formats.getItems()));
			formats.select(format);
			// SWT's select does not fire a Selection event, so the click is what makes the dialog
			// react to the chosen format.
			click(formats);
			for (Text text : find(shell, Text.class)) {
				// Only editable text fields receive the target path; read-only ones are left as
				// the dialog filled them.
				if ((text.getStyle() & SWT.READ_ONLY) == 0) {
					text.setText(target);
				}
			}
			for (Button button : find(shell, Button.class)) {
				// JFace dialogs store the button id as the button's data, which is how the OK
				// button is recognised without relying on its label.
				if (Integer.valueOf(IDialogConstants.OK_ID).equals(button.getData())) {
					click(button);
				}
			}
			assertEquals(Window.OK, dialog.getReturnCode());
			// The export runs here in the test thread, so the file exists before the import below
			// reads it.
			dialog.export(new NullProgressMonitor());
			String path = dialog.getExportPath();
			assertEquals(target + extensions[format], path);

			// as the Import action: read the file, make the history, tell the view
			AnalysisHistory imported = SAAnalysisHistoryImporter.getInstance()
					.importHistory(SAResultsFactory.getInstance().createResult(Arrays.asList(path)));
			AnalysisHistoryFactory.instance().fireListeners(imported, 0);
			AnalysisHistoryFactory.instance().fireListeners(imported, 1);
			support.await(() -> histories.getStructuredSelection().getFirstElement() == imported, "the imported history selected");
			// The path is the failure message, which shows the format whose round trip went wrong.
			assertEquals(path, history.getLabel(), imported.getLabel());
			assertSameResults(history, imported);
			support.settle();
			TreeViewer results = viewer(view, AnalysisHistoryFactory.instance());
			results.expandAll();
			// expandAll is needed because collapsed tree nodes have no child items until they are
			// expanded.
			assertNotNull(path, item(results.getTree().getItems(), imported.getResults(element(LINE_LENGTH)).get(0)));
		}
	}

	@Test
	public void exportIsDisabledOnlyWhileItsOwnAnalysisRuns() throws Exception {
		AnalysisHistory shown = support.run(support.save(configuration("shown", TODO)));
		TreeViewer results = viewer(page().findView(VIEW), AnalysisHistoryFactory.instance());
		ToolItem export = toolItem(results.getTree().getParent().getParent(), UIMessages.action_export_tooltip);
		assertTrue(export.getEnabled());
		// another analysis starting leaves it enabled
		AnalysisHistoryFactory.instance().fireListeners(AnalysisHistoryFactory.instance().createAnalysisHistory("other"), 0);
		assertTrue(export.getEnabled());
		// its own analysis disables it until it ends
		AnalysisHistoryFactory.instance().fireListeners(shown, 0);
		// Notice 0 for the shown history disables Export, and notice 1 enables it again.
		assertFalse(export.getEnabled());
		AnalysisHistoryFactory.instance().fireListeners(shown, 1);
		assertTrue(export.getEnabled());
		support.settle();
	}

	@Test
	public void filesThatAreNoResultsFilesAreRejected() throws Exception {
		Path garbage = project.getLocation().append("garbage.saresult").toFile().toPath();
		Files.write(garbage, "no results here".getBytes(StandardCharsets.UTF_8));
		Path csv = project.getLocation().append("other.csv").toFile().toPath();
		// A CSV file with a header and one row is still rejected, just like the .saresult file
		// that holds plain text.
		Files.write(csv, List.of("name,rule,line", "\"x\",\"" + TODO + "\",1"), StandardCharsets.UTF_8);
		for (Path path : List.of(garbage, csv)) {
			assertThrows(path.toString(), SAResultException.class,
					() -> SAResultsFactory.getInstance().createResult(Arrays.asList(path.toString())));
		}
	}

	@Test
	public void finishedAnalysisIsSavedAndReadBackAfterARestart() throws Exception {
		AnalysisHistory saved = support.run(support.save(configuration("kept", TODO, TRAILING, LINE_LENGTH)));
		File file = AnalysisHistoryFactory.instance().getHistoryFile(saved);
		// Each history is saved under the plugin state location, in histories/<id>.saresult.
		assertEquals(AnalysisCorePlugin.getDefault().getStateLocation().append("histories").append(saved.getId() + ".saresult").toFile(), file);
		assertTrue(file.isFile());

		// a restart: the session's list is empty again, the saved file stays
		AnalysisHistoryFactory.instance().getHistoryList().remove(saved);
		SAAnalysisHistoryImporter.getInstance().importAllHistory();
		List<AnalysisHistory> read = new ArrayList<>();
		// Matching on the label means histories from earlier tests are ignored; exactly one
		// history may match.
		for (AnalysisHistory history : support.newHistories()) {
			if (history.getLabel().equals(saved.getLabel())) {
				read.add(history);
			}
		}
		assertEquals(1, read.size());
		AnalysisHistory restored = read.get(0);
		assertEquals(saved.getTimestamp(), restored.getTimestamp());
		assertSameResults(saved, restored);
		// The restored history has its own file on disk, while the file written for the first run
		// is gone.
		assertTrue(AnalysisHistoryFactory.instance().getHistoryFile(restored).isFile());
		assertFalse(file.exists());
	}

	/**
	 * Two histories count as equal here when they select the same set of rule ids and have the
	 * same number of results for each rule in RULES.
	 */
	private static void assertSameResults(AnalysisHistory expected, AnalysisHistory actual) {
		assertEquals(rules(expected), rules(actual));
		for (String rule : RULES) {
			assertEquals(rule, count(expected, rule), count(actual, rule));
		}
	}

	/**
	 * A TreeSet makes the comparison ignore order and duplicates; only elements whose type is 3
	 * are collected.
	 */
	private static Set<String> rules(AnalysisHistory history) {
		Set<String> rules = new TreeSet<>();
		for (AbstractAnalysisElement element : history.getSelectAnalysisElements()) {
			if (element.getElementType() == 3) {
				rules.add(element.getId());
			}
		}
		return rules;
	}

	/** @return the tab folder of the history shown in the view */
	private static TabFolder visibleTabs(Control frame) {
		List<TabFolder> visible = new ArrayList<>();
		for (TabFolder tabs : find(frame, TabFolder.class)) {
			if (tabs.isVisible()) {
				visible.add(tabs);
			}
		}
		// Exactly one tab folder may be visible at a time; zero or two fail the test.
		assertEquals(1, visible.size());
		return visible.get(0);
	}

	private static int markers(IFile file, AnalysisHistory history) throws CoreException {
		int count = 0;
		// Only markers of this type are counted, subtypes included, and only on the file itself
		// (DEPTH_ZERO). A marker without a historyId attribute is never counted.
		for (IMarker marker : file.findMarkers("com.ibm.rsaz.analysis.core.analysisMarker", true, IResource.DEPTH_ZERO)) {
			if (history.getId().equals(marker.getAttribute("historyId"))) {
				count++;
			}
		}
		return count;
	}
}
