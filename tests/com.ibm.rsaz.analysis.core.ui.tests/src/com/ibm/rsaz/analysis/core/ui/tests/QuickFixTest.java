/*
 * Tests the quick fixes of the trailing-whitespace rule on Foo.java of a fresh project, triggered
 * from the results view, the marker resolutions and the Fix All actions. Each fix test runs a
 * configuration, records with marked() the text every result's marker covers, applies fixes, then
 * checks the file content against FOO-derived constants. assertMarkers and assertAnnotations then
 * check that fixed results lost their markers and that the others still cover the same text. Tests
 * that touch shared rule parameters, preferences or annotation settings restore them in finally
 * blocks.
 */
package com.ibm.rsaz.analysis.core.ui.tests;

import static com.ibm.rsaz.analysis.core.ui.tests.AnalysisTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.rsaz.analysis.core.CoreMessages;
import com.ibm.rsaz.analysis.core.element.AnalysisParameter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.history.AnalysisHistoryElement;
import com.ibm.rsaz.analysis.core.history.AnalysisHistoryFactory;
import com.ibm.rsaz.analysis.core.internal.history.importer.SAAnalysisHistoryImporter;
import com.ibm.rsaz.analysis.core.manager.AnalysisProviderManager;
import com.ibm.rsaz.analysis.core.result.AbstractAnalysisResult;
import com.ibm.rsaz.analysis.core.result.BasicCodeReviewResult;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;
import com.ibm.rsaz.analysis.core.ui.UIMessages;
import com.ibm.rsaz.analysis.core.ui.intenral.compare.InputStreamNode;
import com.ibm.rsaz.analysis.core.ui.intenral.compare.RSARResourceCompareInput;
import com.ibm.rsaz.analysis.core.ui.internal.actions.QuickFixAllAction;
import com.ibm.rsaz.analysis.core.ui.internal.actions.QuickFixReviewAction;
import com.ibm.rsaz.analysis.core.ui.internal.actions.ShowAnalysisAnnotationsDelegate;
import com.ibm.rsaz.analysis.core.ui.internal.resolutions.AnalysisMarkerResolution;
import com.ibm.rsaz.analysis.core.ui.internal.resolutions.AnnotationQuickFixAll;
import com.ibm.rsaz.analysis.core.ui.internal.resolutions.CodeReviewAnnotationProvider;
import com.ibm.rsaz.analysis.core.ui.styleparameter.AnalysisParameterStyleManager;
import com.ibm.rsaz.analysis.core.ui.styleparameter.QuickFixAllComboAnalysisParameterStyle;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.compare.IStreamContentAccessor;
import org.eclipse.compare.structuremergeviewer.ICompareInput;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IMarkerResolution;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.MarkerAnnotation;
import org.eclipse.ui.texteditor.SimpleMarkerAnnotation;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Quick fixes of the trailing-whitespace rule: from the results tree's context menu (with its preview in a compare
 * editor, whose nodes hold the whole stream), Fix All as chosen by the rule's QUICKFIXALL parameter, Fix All in
 * Category, the marker resolutions, the annotation images of analysis markers and the toggle of the analysis
 * annotations. Fixed results lose their markers, also after a restart, while the markers of the others, in the file
 * and in an open editor, stay on their text.
 */
@SuppressWarnings("restriction")
public class QuickFixTest {

	/**
	 * Label of the trailing-whitespace fix, as shown both in the results menu and as a marker
	 * resolution.
	 */
	private static final String FIX = "Remove trailing whitespace";
	private static final String LINE_3_FIXED = FOO.replace("\tint a;  \n", "\tint a;\n");
	/**
	 * FOO after both trailing-whitespace results are fixed, the content expected after any Fix
	 * All.
	 */
	private static final String FIXED = LINE_3_FIXED.replace("\tint b; \n", "\tint b;\n");
	/**
	 * Core preference that switches from three severity levels to five.
	 */
	private static final String LEVELS = "com.ibm.rsaz.analysis.core.analysisSeverityLevels";

	private AnalysisTestSupport support;
	private IFile foo;

	@Before
	public void setUp() throws Exception {
		support = new AnalysisTestSupport();
		// The file every fix in these tests edits.
		foo = support.project("FixProject").getFile("Foo.java");
	}

	@After
	public void tearDown() throws Exception {
		support.dispose();
	}

	@Test
	public void contextMenuPreviewsThenAppliesTheQuickFix() throws Exception {
		AnalysisHistory history = run("tree fix", TRAILING, LINE_LENGTH);
		// Taken before any fix, so later checks can compare each marker against the text it first
		// covered.
		Map<String, String> before = marked(history);
		BasicCodeReviewResult third = result(history, TRAILING, 3);
		TreeViewer results = results();
		Tree tree = results.getTree();
		// Selecting the result is what the context menu items act on.
		results.setSelection(new StructuredSelection(third));

		click(menuItem(tree.getMenu(), UIMessages.action_quickfix_preview));
		support.await(() -> page().getActiveEditor() != null, "the compare editor");
		IEditorPart editor = page().getActiveEditor();
		assertTrue(editor.getEditorInput() instanceof RSARResourceCompareInput);
		ICompareInput diff = (ICompareInput) ((RSARResourceCompareInput) editor.getEditorInput()).getCompareResult();
		assertEquals(FOO, text(diff.getLeft()));
		assertEquals(LINE_3_FIXED, text(diff.getRight()));
		// A preview leaves the file and the result untouched.
		assertEquals(FOO, content(foo));
		assertTrue(third.isVisible());

		click(menuItem(tree.getMenu(), FIX));
		assertEquals(LINE_3_FIXED, content(foo));
		assertFalse(third.isVisible());
		// Only the fixed result loses its marker; the others still cover their original text.
		assertMarkers(before, history);
		support.settle();
		// After settling, the fixed result is gone from the tree while the other trailing result
		// stays.
		assertNull(item(tree.getItems(), third));
		assertNotNull(item(tree.getItems(), result(history, TRAILING, 4)));
	}

	@Test
	public void previewNodeReadsTheWholeStreamAndLogsAFailedRead() throws Exception {
		// a stream that has less available at once than it holds, as a compressed one
		InputStream parts = new SequenceInputStream(new ByteArrayInputStream("public class Foo {\n".getBytes(StandardCharsets.UTF_8)),
				new ByteArrayInputStream("}\n".getBytes(StandardCharsets.UTF_8)));
		assertEquals("public class Foo {\n}\n", text(new InputStreamNode(parts, "Foo.java", "java", "Foo.java", null)));

		// Claims 10 bytes are available but fails on every read.
		InputStream failing = new InputStream() {
			public int available() {
				return 10;
			}

			public int read() throws IOException {
				throw new IOException("unreadable");
			}
		};
		List<Throwable> logged = new ArrayList<>();
		ILogListener log = (status, plugin) -> logged.add(status.getException());
		Platform.addLogListener(log);
		try {
			// A failed read gives empty content, and the IOException is logged, as checked below.
			assertEquals("", text(new InputStreamNode(failing, "Foo.java", "java", "Foo.java", null)));
		} finally {
			Platform.removeLogListener(log);
		}
		assertTrue(logged.toString(), logged.stream().anyMatch(e -> e instanceof IOException && "unreadable".equals(e.getMessage())));
	}

	@Test
	public void fixAllAppliesTheQuickFixChosenInTheParameterStyle() throws Exception {
		AnalysisHistory history = run("fix all", TODO, TRAILING, LINE_LENGTH);
		Map<String, String> before = marked(history);
		ITextEditor editor = (ITextEditor) IDE.openEditor(page(), foo);
		AbstractAnalysisRule rule = (AbstractAnalysisRule) element(TRAILING);
		// Holds the index of the chosen combo item as a string: "0" is the rule's quick fix and
		// "1" is none.
		AnalysisParameter parameter = rule.getParameter("QUICKFIXALL");
		Shell shell = new Shell(page().getWorkbenchWindow().getShell());
		try {
			// as the Variables tab builds the editor of the parameter
			QuickFixAllComboAnalysisParameterStyle style = (QuickFixAllComboAnalysisParameterStyle) AnalysisParameterStyleManager
					.getAnalysisParameterStyle(parameter.getStyle());
			style.setParameter(parameter);
			style.createStyleViewer(shell);
			// The rule is set after the viewer exists so that updateEditField can fill the combo
			// with the rule's quick fixes plus none.
			style.setRule(rule);
			style.updateEditField();
			Combo combo = (Combo) style.getEditControl();
			assertEquals(List.of("removeTrailingWhitespace", CoreMessages.quickfix_none), List.of(combo.getItems()));
			combo.select(1);
			style.updateParameterValue();
			assertEquals("1", parameter.getValue());
			// Choosing none turns off Fix All for the rule.
			assertFalse(rule.canQuickFixAll());

			TreeViewer results = results();
			results.setSelection(new StructuredSelection(node(history, TRAILING)));
			// The Fix All tool item is in the view's toolbar, two parents above the results tree.
			ToolItem fixAll = toolItem(results.getTree().getParent().getParent(), UIMessages.action_quickfix_all_tooltip);
			assertFalse(fixAll.getEnabled());

			combo.select(0);
			style.updateParameterValue();
			assertEquals("0", parameter.getValue());
			assertTrue(rule.canQuickFixAll());
			// Selected again so that the enablement is worked out with the new parameter value.
			results.setSelection(new StructuredSelection(node(history, TRAILING)));
			assertTrue(fixAll.getEnabled());
			click(fixAll);
			// Awaits until no trailing result is visible, since the fixes can finish after the
			// click returns.
			support.await(() -> visible(history, TRAILING) == 0, "the fixes");
			support.settle();
			assertEquals(FIXED, content(foo));
			assertEquals(2, visible(history, TODO));
			assertMarkers(before, history);
			// The open editor's annotations must follow the edits as the markers do.
			assertAnnotations(before, history, editor);
			assertNull(item(results.getTree().getItems(), result(history, TRAILING, 3)));
			assertNull(item(results.getTree().getItems(), result(history, TRAILING, 4)));
		} finally {
			// Restores the default quick fix choice and the rule's flag for the tests that follow.
			parameter.setValue("0");
			rule.setQuickFixAll(true);
			shell.dispose();
		}
	}

	@Test
	public void fixAllInCategoryFixesTheResultsOfItsRules() throws Exception {
		AnalysisHistory history = run("category", TODO, TRAILING, LINE_LENGTH);
		Map<String, String> before = marked(history);
		TreeViewer results = results();
		// Selecting the category node makes the menu item fix every fixable rule beneath it.
		results.setSelection(new StructuredSelection(node(history, CATEGORY)));
		MenuItem item = menuItem(results.getTree().getMenu(), UIMessages.action_quickfix_all_category);
		assertTrue(item.getEnabled());
		click(item);
		support.await(() -> visible(history, TRAILING) == 0, "the fixes");
		support.settle();
		assertEquals(FIXED, content(foo));
		assertEquals(2, visible(history, TODO));
		assertMarkers(before, history);
		assertNull(item(results.getTree().getItems(), result(history, TRAILING, 3)));
	}

	@Test
	public void markerResolutionsFixPreviewAndFixAll() throws Exception {
		AnalysisHistory history = run("markers", TODO, TRAILING, LINE_LENGTH);
		Map<String, String> before = marked(history);
		BasicCodeReviewResult third = result(history, TRAILING, 3);
		BasicCodeReviewResult fourth = result(history, TRAILING, 4);
		IMarker todo = result(history, TODO, 2).getMarker();
		assertFalse(IDE.getMarkerHelpRegistry().hasResolutions(todo));
		assertFalse(new AnnotationQuickFixAll().hasResolutions(todo));
		assertTrue(new AnnotationQuickFixAll().hasResolutions(fourth.getMarker()));

		AnalysisMarkerResolution fix = resolution(third.getMarker(), AnalysisMarkerResolution.class);
		assertEquals(FIX, fix.getLabel());
		fix.run(third.getMarker());
		assertEquals(LINE_3_FIXED, content(foo));
		assertFalse(third.isVisible());
		assertTrue(fourth.isVisible());

		QuickFixReviewAction preview = resolution(fourth.getMarker(), QuickFixReviewAction.class);
		assertEquals(UIMessages.action_quickfix_preview, preview.getLabel());
		// The preview resolution is bound to the result whose marker offered it.
		assertSame(fourth, preview.getElement());

		QuickFixAllAction all = resolution(fourth.getMarker(), QuickFixAllAction.class);
		assertEquals(UIMessages.action_quickfix_all, all.getLabel());
		// Fix All run from the fourth result's marker fixes the rest, giving FIXED.
		all.run(fourth.getMarker());
		assertEquals(FIXED, content(foo));
		assertFalse(fourth.isVisible());
		assertMarkers(before, history);

		// a restart: the markers, not persistent, are gone and the saved history is read back
		AnalysisHistoryFactory.instance().getHistoryList().remove(history);
		for (AbstractAnalysisResult result : history.getAllResults()) {
			((BasicCodeReviewResult) result).getMarker().delete();
		}
		SAAnalysisHistoryImporter.getInstance().importAllHistory();
		// The restored history is found by its label, since it is a new object.
		AnalysisHistory restored = support.newHistories().stream().filter(h -> h.getLabel().equals(history.getLabel())).findFirst().get();
		// Both fixed results are read back hidden, and only the unfixed results get their markers
		// again.
		assertEquals(2, restored.getAllResults().stream().filter(result -> !result.isVisible()).count());
		assertMarkers(before, restored);
	}

	@Test
	public void annotationImagesForThreeAndFiveSeverityLevels() throws Exception {
		CodeReviewAnnotationProvider provider = new CodeReviewAnnotationProvider();
		Map<String, Image> three = images(provider, run("three levels", TODO, TRAILING, LINE_LENGTH));
		// With three levels the three rules give three marker kinds, each with its own image.
		assertEquals(Set.of("Recommendation", "Warning+quickfix", "Severe"), three.keySet());
		assertEquals(3, new HashSet<>(three.values()).size());

		IEclipsePreferences core = InstanceScope.INSTANCE.getNode("com.ibm.rsaz.analysis.core");
		Map<String, String> severities = new HashMap<>();
		for (String id : List.of(TODO, TRAILING, LINE_LENGTH)) {
			// The severities are saved because reloading and the configuration below may change
			// these shared parameters.
			severities.put(id, element(id).getParameter("SEVERITY").getValue());
		}
		try {
			core.putBoolean(LEVELS, true);
			// Reloading the providers applies the five-level preference.
			AnalysisProviderManager.getInstance().reload();
			Map<String, Image> five = images(provider, run("five levels", TODO, TRAILING, LINE_LENGTH));
			ILaunchConfigurationWorkingCopy higher = configuration("five levels, higher", TODO, TRAILING, LINE_LENGTH);
			// Severity attributes of the form ruleId.variable.SEVERITY raise the rules to the
			// higher kinds, Critical and Blocker.
			higher.setAttribute(TODO + ".variable.SEVERITY", "3");
			higher.setAttribute(TRAILING + ".variable.SEVERITY", "4");
			higher.setAttribute(LINE_LENGTH + ".variable.SEVERITY", "4");
			five.putAll(images(provider, support.run(support.save(higher))));
			assertEquals(Set.of("Info", "Minor+quickfix", "Major", "Critical", "Blocker+quickfix", "Blocker"), five.keySet());
			assertEquals(6, new HashSet<>(five.values()).size());
			// No image is shared between the three-level and the five-level kinds.
			assertTrue(Collections.disjoint(three.values(), five.values()));
		} finally {
			// Restores the saved severities, then removes the preference and reloads to return to
			// three levels.
			severities.forEach((id, value) -> element(id).getParameter("SEVERITY").setValue(value));
			core.remove(LEVELS);
			AnalysisProviderManager.getInstance().reload();
		}
	}

	@Test
	public void annotationToggleHidesAndShowsTheAnalysisAnnotations() {
		IPreferenceStore store = EditorsUI.getPreferenceStore();
		ShowAnalysisAnnotationsDelegate delegate = new ShowAnalysisAnnotationsDelegate();
		// Action is abstract, so an empty subclass stands in for the toolbar toggle.
		IAction action = new Action("", IAction.AS_CHECK_BOX) {
		};
		try {
			delegate.init(action);
			// The annotations start shown; each run toggles them, giving shown, hidden, shown.
			for (boolean shown : new boolean[] { true, false, true }) {
				assertEquals(shown, action.isChecked());
				for (String level : List.of("Severe", "Warning", "Recommendation")) {
					for (String place : List.of("", "InOverviewRuler", "InVerticalRuler")) {
						// Nine keys per state, e.g. analysisSevereIndicationInOverviewRuler, and
						// all must follow the toggle.
						assertEquals(level + place, shown, store.getBoolean("analysis" + level + "Indication" + place));
					}
				}
				delegate.run(action);
			}
		} finally {
			// Shows the annotations again even if an assertion failed partway.
			ShowAnalysisAnnotationsDelegate.showAnalysisAnnotations(true);
			delegate.dispose();
		}
	}

	private AnalysisHistory run(String name, String... rules) throws CoreException {
		return support.run(support.save(configuration(name, rules)));
	}

	/** @return the visible, expanded results tree of the view: the one of the last run */
	private static TreeViewer results() {
		TreeViewer viewer = viewer(page().findView(VIEW), AnalysisHistoryFactory.instance());
		// Expanded so that every result has a tree item for the item lookups.
		viewer.expandAll();
		return viewer;
	}

	/** @return the result of the rule in Foo.java at the line */
	private static BasicCodeReviewResult result(AnalysisHistory history, String ruleId, int line) {
		for (AbstractAnalysisResult result : history.getResults(element(ruleId))) {
			BasicCodeReviewResult found = (BasicCodeReviewResult) result;
			// A result is matched by file name and line number.
			if (found.getResourceName().equals("Foo.java") && found.getLineNumber() == line) {
				return found;
			}
		}
		throw new AssertionError("no result of " + ruleId + " on line " + line);
	}

	private static int visible(AnalysisHistory history, String ruleId) {
		return (int) history.getResults(element(ruleId)).stream().filter(AbstractAnalysisResult::isVisible).count();
	}

	/** @return the node of the element in the history's tree */
	private static AnalysisHistoryElement node(AnalysisHistory history, String id) {
		// Breadth-first search from the provider node through owned members, comparing elements by
		// identity.
		List<AnalysisHistoryElement> nodes = new ArrayList<>();
		nodes.add(history.getHistoryElement(element("sample.analysis.rules.provider")));
		for (int i = 0; i < nodes.size(); i++) {
			if (nodes.get(i).getElement() == element(id)) {
				return nodes.get(i);
			}
			nodes.addAll(nodes.get(i).getOwnedMembers());
		}
		throw new AssertionError("no node " + id);
	}

	/** @return the resolution of this type the workbench offers for the marker */
	private static <T> T resolution(IMarker marker, Class<T> type) {
		// The first resolution of the type wins; a missing one fails the test.
		for (IMarkerResolution resolution : IDE.getMarkerHelpRegistry().getResolutions(marker)) {
			if (type.isInstance(resolution)) {
				return type.cast(resolution);
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " for " + marker);
	}

	/** @return the annotation image of each kind of marker of the history's results: type, and +quickfix */
	private static Map<String, Image> images(CodeReviewAnnotationProvider provider, AnalysisHistory history) throws CoreException {
		Map<String, Image> images = new HashMap<>();
		for (AbstractAnalysisResult result : history.getAllResults()) {
			IMarker marker = ((BasicCodeReviewResult) result).getMarker();
			// The kind is the word between "analysis" and "Marker", e.g. x.analysisWarningMarker
			// with ruleQuickfixes 2 gives "Warning+quickfix".
			String kind = marker.getType().replaceAll(".*\\.analysis(\\w+)Marker", "$1") + (marker.getAttribute("ruleQuickfixes", 0) > 0 ? "+quickfix" : "");
			Image image = provider.getManagedImage(new SimpleMarkerAnnotation(marker));
			assertNotNull(kind, image);
			// Markers of the same kind overwrite each other, leaving one image per kind.
			images.put(kind, image);
		}
		return images;
	}

	/** @return the text in its file that the marker of each result points at, by rule and result */
	private static Map<String, String> marked(AnalysisHistory history) throws CoreException {
		Map<String, String> texts = new HashMap<>();
		for (AbstractAnalysisResult result : history.getAllResults()) {
			IMarker marker = ((BasicCodeReviewResult) result).getMarker();
			// Deleted markers are skipped, so fixed results drop out of the map.
			if (marker != null && marker.exists()) {
				// The marked text is the file content between the marker's CHAR_START and
				// CHAR_END.
				texts.put(key(result), content((IFile) marker.getResource()).substring(marker.getAttribute(IMarker.CHAR_START, -1),
						marker.getAttribute(IMarker.CHAR_END, -1)));
			}
		}
		return texts;
	}

	private static String key(AbstractAnalysisResult result) {
		// A key by rule id and label, so results of a restored history match those recorded
		// before.
		return result.getOwner().getId() + ": " + result.getLabel();
	}

	/** Asserts that the results not fixed, and only they, keep their markers, on the text they pointed at before */
	private static void assertMarkers(Map<String, String> before, AnalysisHistory history) throws CoreException {
		Map<String, String> expected = new HashMap<>(before);
		// Fixed results are hidden, so they are removed from what is expected; every other result
		// must cover the same text as before.
		history.getAllResults().stream().filter(result -> !result.isVisible()).forEach(result -> expected.remove(key(result)));
		assertEquals(expected, marked(history));
	}

	/** Asserts that the editor shows the markers of the results not fixed, and only they, on their text */
	private void assertAnnotations(Map<String, String> before, AnalysisHistory history, ITextEditor editor) throws Exception {
		Map<IMarker, String> expected = new HashMap<>();
		for (AbstractAnalysisResult result : history.getAllResults()) {
			// Only unfixed results in Foo.java can appear in this editor.
			if (result.isVisible() && ((BasicCodeReviewResult) result).getResource().equals(foo)) {
				expected.put(((BasicCodeReviewResult) result).getMarker(), before.get(key(result)));
			}
		}
		IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
		IAnnotationModel model = editor.getDocumentProvider().getAnnotationModel(editor.getEditorInput());
		Map<IMarker, String> shown = new HashMap<>();
		for (Iterator<Annotation> annotations = model.getAnnotationIterator(); annotations.hasNext();) {
			Annotation annotation = annotations.next();
			// Only analysis markers count; annotations of other markers in the editor are ignored.
			if (annotation instanceof MarkerAnnotation && ((MarkerAnnotation) annotation).getMarker().getType().startsWith("com.ibm.rsaz")) {
				Position position = model.getPosition(annotation);
				// Reads the text at the annotation's current position, which the editor moves as
				// the document changes.
				shown.put(((MarkerAnnotation) annotation).getMarker(), document.get(position.getOffset(), position.getLength()));
			}
		}
		assertEquals(expected, shown);
	}

	private static String content(IFile file) throws CoreException {
		return new String(file.readAllBytes(), StandardCharsets.UTF_8);
	}

	private static String text(Object element) throws Exception {
		// Reads a compare node's whole stream as UTF-8.
		return new String(((IStreamContentAccessor) element).getContents().readAllBytes(), StandardCharsets.UTF_8);
	}
}
