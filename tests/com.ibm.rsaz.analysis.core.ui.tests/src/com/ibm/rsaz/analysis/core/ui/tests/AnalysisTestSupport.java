package com.ibm.rsaz.analysis.core.ui.tests;

import static org.junit.Assert.fail;

import com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.history.AnalysisHistoryFactory;
import com.ibm.rsaz.analysis.core.history.AnalysisHistoryListener;
import com.ibm.rsaz.analysis.core.manager.AnalysisProviderManager;
import com.ibm.rsaz.analysis.core.result.AbstractAnalysisResult;
import com.ibm.rsaz.analysis.core.result.ResourceAnalysisResult;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkingSet;
import org.eclipse.ui.PlatformUI;

/**
 * Shared set-up of the analysis tests, made in <code>@Before</code> and undone by {@link #dispose()} in
 * <code>@After</code>: projects with two known .java files, analysis configurations of the sample rules,
 * launching and waiting for the analysis while the UI event loop runs, closing message dialogs by title, and
 * finding widgets.
 */
public class AnalysisTestSupport {

	/**
	 * Ids of the sample provider, its style category and rules, and of the core launch type,
	 * group, mode and results view; they must match what the plug-ins declare.
	 */
	public static final String PROVIDER = "sample.analysis.rules.provider";
	public static final String CATEGORY = "sample.analysis.rules.style";
	public static final String TODO = "sample.analysis.rules.todo";
	public static final String TRAILING = "sample.analysis.rules.trailingWhitespace";
	public static final String LINE_LENGTH = "sample.analysis.rules.lineLength";
	/**
	 * Configuration attribute of a rule parameter: rule id, ".variable.", parameter name.
	 */
	public static final String MAX_LENGTH = LINE_LENGTH + ".variable.maxLength";
	public static final String TYPE = "com.ibm.rsaz.analysis.core.ui.launch.analysisLaunchConfigurationType";
	public static final String GROUP = "com.ibm.rsaz.analysis.core.ui.launchGroup.analysis";
	public static final String MODE = "analyze";
	public static final String VIEW = "com.ibm.rsaz.analysis.core.ui.views.ResultsFrameView";

	/** TODO on line 2, trailing blanks on lines 3 and 4, line 5 longer than 100, lines 6 and 7 of 75 characters. */
	public static final String FOO = "public class Foo {\n\t// TODO tidy up\n\tint a;  \n\tint b; \n" //
			+ "\tString s = \"" + "x".repeat(110) + "\";\n\tString t = \"" + "y".repeat(60) + "\";\n" //
			+ "\tString u = \"" + "z".repeat(60) + "\";\n}\n";
	/** A TODO in a block comment on line 2. */
	public static final String BAR = "public class Bar {\n\t/* TODO later */\n}\n";

	/**
	 * One minute, for await and closeDialog.
	 */
	private static final long TIMEOUT = 60_000;

	/**
	 * Display.getCurrent() is null off the UI thread, so the support must be made on it; await and
	 * settle run this display's events.
	 */
	private final Display display = Display.getCurrent();
	private final Set<AnalysisHistory> initial;
	/**
	 * Histories present at start or already returned by awaitHistory; newHistories leaves these
	 * out.
	 */
	private final Set<AnalysisHistory> known;
	/**
	 * A concurrent set, so adds by the listener from another thread are seen by the polling loop.
	 */
	private final Set<AnalysisHistory> done = ConcurrentHashMap.newKeySet();
	private final AnalysisHistoryListener listener = (history, eventId) -> {
		// Only event 1 is recorded; awaitHistory takes a history only once it is recorded here and
		// no longer busy.
		if (eventId == 1) {
			done.add(history);
		}
	};
	private final List<IProject> projects = new ArrayList<>();
	private final List<ILaunchConfiguration> configurations = new ArrayList<>();
	private final List<IWorkingSet> workingSets = new ArrayList<>();

	public AnalysisTestSupport() {
		// The list's own monitor is held wherever it is read here, so it is copied in one piece.
		synchronized (histories()) {
			initial = new HashSet<>(histories());
		}
		known = new HashSet<>(initial);
		// Registered after the snapshot; dispose removes it first.
		AnalysisHistoryFactory.instance().addHistoryListener(listener);
	}

	private static List<AnalysisHistory> histories() {
		return AnalysisHistoryFactory.instance().getHistoryList();
	}

	/** @return an open project with Foo.java ({@link #FOO}) and Bar.java ({@link #BAR}) */
	public IProject project(String name) throws CoreException {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		// Recorded before create, so dispose deletes the project even if creating or writing
		// fails.
		projects.add(project);
		// create fails if the project already exists, so a leftover project fails the test.
		project.create(null);
		project.open(null);
		write(project.getFile("Foo.java"), FOO);
		write(project.getFile("Bar.java"), BAR);
		return project;
	}

	/** Creates the file or replaces its content. */
	public static void write(IFile file, String content) throws CoreException {
		ByteArrayInputStream in = new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8));
		if (file.exists()) {
			// force writes even when the file is out of sync with the disk; no local history is
			// kept.
			file.setContents(in, true, false, null);
		} else {
			file.create(in, true, null);
		}
	}

	/** Remembers a working set to remove it afterwards. */
	public IWorkingSet add(IWorkingSet workingSet) {
		PlatformUI.getWorkbench().getWorkingSetManager().addWorkingSet(workingSet);
		workingSets.add(workingSet);
		return workingSet;
	}

	/**
	 * @return an unsaved configuration, scope 0, maxLength 100, with the given rules and (if any) their provider and
	 *         category checked, as the Rules tab saves them
	 */
	public static ILaunchConfigurationWorkingCopy configuration(String name, String... ruleIds) throws CoreException {
		// A null container keeps the configuration in the workspace metadata, not in a project.
		ILaunchConfigurationWorkingCopy wc = launchManager().getLaunchConfigurationType(TYPE).newInstance(null, name);
		for (String id : ruleIds) {
			wc.setAttribute(id, true);
		}
		// Provider and category are checked only when at least one rule is.
		if (ruleIds.length > 0) {
			wc.setAttribute(PROVIDER, true);
			wc.setAttribute(CATEGORY, true);
		}
		// A string, as LineLengthRule parses it; at 100 only FOO's 125-character line is found.
		wc.setAttribute(MAX_LENGTH, "100");
		wc.setAttribute("analysisInput", 0);
		return wc;
	}

	/** Saves a configuration, to delete it afterwards. */
	public ILaunchConfiguration save(ILaunchConfigurationWorkingCopy wc) throws CoreException {
		ILaunchConfiguration conf = wc.doSave();
		configurations.add(conf);
		return conf;
	}

	/** Launches as the dialog's Analyze button does. */
	public static ILaunch launch(ILaunchConfiguration conf) throws CoreException {
		return conf.launch(MODE, new NullProgressMonitor());
	}

	/** Launches and waits for the analysis. */
	public AnalysisHistory run(ILaunchConfiguration conf) throws CoreException {
		launch(conf);
		return awaitHistory();
	}

	/** @return the next history that was added and whose analysis finished, waiting for it */
	public AnalysisHistory awaitHistory() {
		// An array so the lambda can hand back the history.
		AnalysisHistory[] found = new AnalysisHistory[1];
		await(() -> {
			for (AnalysisHistory history : newHistories()) {
				// Being recorded is not enough; isBusy must also be false before results are read.
				if (done.contains(history) && !history.isBusy()) {
					found[0] = history;
					return true;
				}
			}
			return false;
		}, "a finished analysis");
		// Marked known so the next call waits for a later history instead of returning this one.
		known.add(found[0]);
		// Lets UI work queued by the finished analysis run before the test asserts.
		settle();
		return found[0];
	}

	/** @return the histories added since the last {@link #awaitHistory()} */
	public List<AnalysisHistory> newHistories() {
		List<AnalysisHistory> list = new ArrayList<>();
		synchronized (histories()) {
			for (AnalysisHistory history : histories()) {
				if (!known.contains(history)) {
					list.add(history);
				}
			}
		}
		return list;
	}

	public static AbstractAnalysisElement element(String id) {
		return AnalysisProviderManager.getInstance().getAnalysisElement(id);
	}

	/** @return the number of results of a rule in a history */
	public static int count(AnalysisHistory history, String ruleId) {
		return history.getResults(element(ruleId)).size();
	}

	/** @return the workspace paths of the files with results, sorted */
	public static Set<String> files(AnalysisHistory history) {
		Set<String> files = new TreeSet<>();
		for (AbstractAnalysisResult result : history.getAllResults()) {
			files.add(((ResourceAnalysisResult) result).getResource().getFullPath().toString());
		}
		return files;
	}

	/** Closes the next shell with this title as soon as it opens, also from inside a modal event loop. */
	public AtomicBoolean closeDialog(String title) {
		AtomicBoolean seen = new AtomicBoolean();
		long deadline = System.currentTimeMillis() + TIMEOUT;
		// timerExec runs in whatever event loop is active, a modal dialog's included, so a dialog
		// opened by a blocking call still gets closed; polls every 50 ms.
		display.timerExec(50, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					if (!shell.isDisposed() && title.equals(shell.getText()) && shell.isVisible()) {
						seen.set(true);
						shell.close();
						return;
					}
				}
				// Stops rescheduling after the deadline, so no timer outlives the test for long.
				if (System.currentTimeMillis() < deadline) {
					display.timerExec(50, this);
				}
			}
		});
		// The flag tells the test whether such a shell was ever seen.
		return seen;
	}

	/** Runs the event loop until the condition holds, failing after a minute. */
	public void await(BooleanSupplier condition, String what) {
		long deadline = System.currentTimeMillis() + TIMEOUT;
		while (!condition.getAsBoolean()) {
			// fail throws, which ends the loop.
			if (System.currentTimeMillis() > deadline) {
				fail("timed out waiting for " + what);
			}
			// Sleeps only when no event was waiting, so events are handled at once but the loop
			// does not spin.
			if (!display.readAndDispatch()) {
				sleep(10);
			}
		}
	}

	/** Runs the event loop until it is idle for a while. */
	public void settle() {
		// Ten rounds of draining then 20 ms of sleep: at least 200 ms, so work posted from other
		// threads in that time also runs.
		for (int i = 0; i < 10; i++) {
			while (display.readAndDispatch()) {
				// dispatch
			}
			sleep(20);
		}
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Keeps the interrupt status for the caller.
			Thread.currentThread().interrupt();
		}
	}

	public static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	public static ILaunchManager launchManager() {
		return DebugPlugin.getDefault().getLaunchManager();
	}

	/** @return the controls of a type under a control, itself included, depth first */
	public static <T extends Control> List<T> find(Control root, Class<T> type) {
		List<T> found = new ArrayList<>();
		// Pre-order: the root comes before its children.
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof Composite) {
			for (Control child : ((Composite) root).getChildren()) {
				found.addAll(find(child, type));
			}
		}
		return found;
	}

	/** @return the tree item showing the element, searched depth first, or null */
	public static TreeItem item(TreeItem[] items, Object data) {
		for (TreeItem item : items) {
			// Identity comparison: the item's data must be the very element object.
			TreeItem found = item.getData() == data ? item : item(item.getItems(), data);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** @return the viewer of the visible tree of the view's window that has this input */
	public static TreeViewer viewer(IViewPart view, Object input) {
		for (Tree tree : find(view.getSite().getShell(), Tree.class)) {
			// The key under which JFace stores a viewer column on the widget; it leads from the
			// tree back to its viewer.
			Object column = tree.getData("org.eclipse.jface.columnViewer");
			// Invisible trees are skipped, and the input is compared by identity.
			if (tree.isVisible() && column instanceof ViewerColumn && ((ViewerColumn) column).getViewer().getInput() == input) {
				return (TreeViewer) ((ViewerColumn) column).getViewer();
			}
		}
		throw new AssertionError("no visible tree with input " + input);
	}

	/** @return the tool item with this tooltip under the control */
	public static ToolItem toolItem(Control root, String tooltip) {
		for (ToolBar bar : find(root, ToolBar.class)) {
			for (ToolItem item : bar.getItems()) {
				if (tooltip.equals(item.getToolTipText())) {
					return item;
				}
			}
		}
		throw new AssertionError("no tool item " + tooltip);
	}

	/** Fills the menu as on opening. @return its item whose text ends with the given one */
	public static MenuItem menuItem(Menu menu, String text) {
		// Show fills menus that build their items on opening; without it getItems may be empty.
		menu.notifyListeners(SWT.Show, new Event());
		List<String> texts = new ArrayList<>();
		for (MenuItem item : menu.getItems()) {
			// Matches the end of the text, as history menus may put an accelerator number before
			// the name.
			if (item.getText().endsWith(text)) {
				return item;
			}
			texts.add(item.getText());
		}
		throw new AssertionError("no item " + text + " in " + texts);
	}

	/** Selects a button, tool item, menu item or list, as a click does. */
	public static void click(Widget widget) {
		// Only sends the event: a check button's selection must be set first, and disabled widgets
		// are not refused.
		widget.notifyListeners(SWT.Selection, new Event());
	}

	/** Removes what the test made: editors, histories (with their markers), launches, configurations, working sets, projects. */
	public void dispose() throws CoreException {
		// Removed first so that removing histories below is not recorded.
		AnalysisHistoryFactory.instance().removeHistoryListener(listener);
		// Closes without saving, before the projects whose files the editors show are deleted.
		page().closeAllEditors(false);
		List<AnalysisHistory> added = new ArrayList<>();
		synchronized (histories()) {
			for (AnalysisHistory history : histories()) {
				// Only histories that were not there when the support was made.
				if (!initial.contains(history)) {
					added.add(history);
				}
			}
		}
		for (AnalysisHistory history : added) {
			AnalysisHistoryFactory.instance().removeHistory(history);
		}
		for (ILaunch launch : launchManager().getLaunches()) {
			ILaunchConfiguration conf = launch.getLaunchConfiguration();
			// Every launch of the analysis type is removed, including ones not started by this
			// support.
			if (conf != null && TYPE.equals(conf.getType().getIdentifier())) {
				launchManager().removeLaunch(launch);
			}
		}
		for (ILaunchConfiguration conf : configurations) {
			conf.delete();
		}
		for (IWorkingSet workingSet : workingSets) {
			PlatformUI.getWorkbench().getWorkingSetManager().removeWorkingSet(workingSet);
		}
		for (IProject project : projects) {
			// Deletes the content on disk too and forces past out-of-sync state.
			project.delete(true, true, null);
		}
		// Lets the UI process the removals before the next test.
		settle();
	}
}
