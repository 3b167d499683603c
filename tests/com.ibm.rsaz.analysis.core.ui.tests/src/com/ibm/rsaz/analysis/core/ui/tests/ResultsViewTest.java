/*
 * Runs one analysis in the Analysis Results view and checks the texts the view shows, from the
 * history list down to single results. It then hides a result to test the filter toggle, and
 * finally simulates a double click to check that the editor opens at the result's exact offset and
 * length. The label assertions share COUNT as their tail, so they pin down the result counts and
 * leave the timing free.
 */
package com.ibm.rsaz.analysis.core.ui.tests;

import static com.ibm.rsaz.analysis.core.ui.tests.AnalysisTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.history.AnalysisHistoryFactory;
import com.ibm.rsaz.analysis.core.result.AbstractAnalysisResult;
import com.ibm.rsaz.analysis.core.result.BasicCodeReviewResult;
import com.ibm.rsaz.analysis.core.ui.UIMessages;
import com.ibm.rsaz.analysis.core.ui.views.ResultTreeViewer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The Analysis Results view after a run: the history list with its count, the provider's result tree (category,
 * rules with counts, results), the filter toggle for results marked invisible, and opening a result's file at its
 * line by a double click.
 */
public class ResultsViewTest {

	/**
	 * This matches the end of a label after its result count, ", <time> ms]". The time may contain
	 * digits, dots, commas, spaces or no-break spaces, so it matches whatever digit grouping the
	 * locale uses.
	 */
	private static final String COUNT = ", [\\d.,\u00a0 ]+ ms\\]";

	private AnalysisTestSupport support;

	@Before
	public void setUp() {
		support = new AnalysisTestSupport();
	}

	@After
	public void tearDown() throws Exception {
		support.dispose();
	}

	@Test
	public void resultTreeFilterAndDoubleClick() throws Exception {
		IProject project = support.project("ViewProject");
		AnalysisHistory history = support.run(support.save(configuration("view run", TODO, TRAILING, LINE_LENGTH)));
		IViewPart view = page().findView(VIEW);
		assertNotNull(view);

		TreeViewer historyViewer = viewer(view, AnalysisHistoryFactory.instance().getHistoryList());
		TreeItem historyItem = item(historyViewer.getTree().getItems(), history);
		assertTrue(historyItem.getText(), historyItem.getText().matches("view run - .* \\[5 results" + COUNT));

		TreeViewer results = viewer(view, AnalysisHistoryFactory.instance());
		assertTrue(results instanceof ResultTreeViewer);
		results.expandAll();
		TreeItem[] categories = results.getTree().getItems();
		assertEquals(1, categories.length);
		assertTrue(categories[0].getText(), categories[0].getText().matches("Style \\[5 results" + COUNT));
		TreeItem[] rules = categories[0].getItems();
		assertEquals(3, rules.length);
		assertTrue(rules[0].getText(), rules[0].getText().matches("Avoid TODO comments \\[2 results" + COUNT));
		assertTrue(rules[1].getText(), rules[1].getText().matches("Avoid trailing whitespace \\[2 results" + COUNT));
		// A count of one is written in the singular, "1 result", with no trailing s.
		assertTrue(rules[2].getText(), rules[2].getText().matches("Lines should not be longer than 100 characters \\[1 result" + COUNT));
		assertEquals(List.of("Bar.java, line 2", "Foo.java, line 2"), texts(rules[0].getItems()));
		assertEquals(List.of("Foo.java, line 3", "Foo.java, line 4"), texts(rules[1].getItems()));

		// a result marked invisible is hidden until "Show All"
		for (AbstractAnalysisResult result : history.getResults(element(TODO))) {
			result.setVisible(!result.getLabel().startsWith("Bar.java"));
		}
		// refresh makes the viewer read the visibility again, and expandAll recreates the child
		// items that the assertions read.
		results.refresh();
		results.expandAll();
		// The rule item is looked up again by its element rather than reused from rules, because
		// those items were read before the refresh.
		TreeItem todo = item(results.getTree().getItems(), rules[0].getData());
		assertTrue(todo.getText(), todo.getText().matches("Avoid TODO comments \\[1 result" + COUNT));
		assertEquals(List.of("Foo.java, line 2"), texts(todo.getItems()));
		ToolItem filter = toolItem(results.getTree().getParent().getParent(), UIMessages.action_resultFilter_all_tooltip);
		// Firing Selection on the tool item acts as a click and turns the filter to show all
		// results.
		filter.notifyListeners(SWT.Selection, new Event());
		results.expandAll();
		todo = item(results.getTree().getItems(), rules[0].getData());
		assertTrue(todo.getText(), todo.getText().matches("Avoid TODO comments \\[2 results" + COUNT));
		assertEquals(List.of("Bar.java, line 2", "Foo.java, line 2"), texts(todo.getItems()));
		assertEquals(UIMessages.action_resultFilter_results_tooltip, filter.getToolTipText());
		filter.notifyListeners(SWT.Selection, new Event());
		results.expandAll();
		assertEquals(1, item(results.getTree().getItems(), rules[0].getData()).getItems().length);

		// a double click on the long line opens Foo.java there
		BasicCodeReviewResult longLine = (BasicCodeReviewResult) history.getResults(element(LINE_LENGTH)).get(0);
		TreeItem resultItem = item(results.getTree().getItems(), longLine);
		results.setSelection(new StructuredSelection(longLine));
		Event event = new Event();
		// The selection is set first and the event carries the tree item, as a real double click
		// would provide both.
		event.item = resultItem;
		results.getTree().notifyListeners(SWT.DefaultSelection, event);
		support.settle();
		IEditorPart editor = page().getActiveEditor();
		assertNotNull(editor);
		IFile foo = project.getFile("Foo.java");
		assertEquals(foo, editor.getEditorInput().getAdapter(IFile.class));
		ITextEditor textEditor = editor instanceof ITextEditor ? (ITextEditor) editor : editor.getAdapter(ITextEditor.class);
		ITextSelection selection = (ITextSelection) textEditor.getSelectionProvider().getSelection();
		// ITextSelection counts lines from zero, so 4 is the fifth line of Foo.java.
		assertEquals(4, selection.getStartLine());
		// The editor must select exactly the long-line result's range: its start offset and its
		// length.
		assertEquals(longLine.getStart(), selection.getOffset());
		assertEquals(longLine.getLength(), selection.getLength());
	}

	/**
	 * Collects the item labels in tree order, so the list assertions also check that order.
	 */
	private static List<String> texts(TreeItem[] items) {
		List<String> texts = new ArrayList<>();
		for (TreeItem item : items) {
			texts.add(item.getText());
		}
		return texts;
	}
}
