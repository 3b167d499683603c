package com.ibm.rsaz.analysis.core.ui.tests;

import static com.ibm.rsaz.analysis.core.ui.tests.AnalysisTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.ui.UIMessages;
import com.ibm.rsaz.analysis.core.ui.internal.actions.AnalysisHistoryAction;
import com.ibm.rsaz.analysis.core.ui.internal.actions.AnalysisToolbarAction;
import com.ibm.rsaz.analysis.core.ui.internal.actions.AnalyzeLastAction;
import com.ibm.rsaz.analysis.core.ui.internal.actions.MultiAnalysisActionDelegate;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.actions.AbstractLaunchHistoryAction;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Each way of starting an analysis: launching a configuration (the launch dialog's Analyze button), the toolbar
 * drop-down, the Run menu's history, "Analyze last" and the resources' context menu. Each start must give a new
 * history with the results of the sample rules on the analysed files; a selection that maps to no resource starts
 * none.
 */
public class AnalysisRunTest {

	/**
	 * A fresh support per test; its dispose in tearDown removes the histories, analysis launches,
	 * configurations and projects the test made.
	 */
	private AnalysisTestSupport support;
	private IProject project;

	@Before
	public void setUp() throws Exception {
		support = new AnalysisTestSupport();
		project = support.project("RunProject");
	}

	@After
	public void tearDown() throws Exception {
		support.dispose();
	}

	@Test
	public void launchFindsResultsWithMarkersAndFollowsChanges() throws Exception {
		ILaunchConfiguration conf = support.save(configuration("all rules", TODO, TRAILING, LINE_LENGTH));
		ILaunch launch = launch(conf);
		AnalysisHistory history = support.awaitHistory();

		assertTrue(history.getLabel(), history.getLabel().startsWith("all rules - "));
		assertEquals(2, count(history, TODO));
		assertEquals(2, count(history, TRAILING));
		assertEquals(1, count(history, LINE_LENGTH));
		// The analysis runs as a single process of the launch, which has ended with exit value 0
		// once the history is finished.
		IProcess[] processes = launch.getProcesses();
		assertEquals(1, processes.length);
		assertTrue(processes[0].isTerminated());
		assertEquals(0, processes[0].getExitValue());

		IFile foo = project.getFile("Foo.java");
		IMarker[] todo = foo.findMarkers("com.ibm.rsaz.analysis.core.analysisRecommendationMarker", false, IResource.DEPTH_ZERO);
		assertEquals(1, todo.length);
		assertEquals(TODO, todo[0].getAttribute("analysisRule"));
		assertEquals(history.getId(), todo[0].getAttribute("historyId"));
		assertEquals(Boolean.TRUE, todo[0].getAttribute("isVisible"));
		assertEquals(0, todo[0].getAttribute("ruleQuickfixes", -1));
		assertEquals(2, todo[0].getAttribute(IMarker.LINE_NUMBER, -1));
		IMarker[] trailing = foo.findMarkers("com.ibm.rsaz.analysis.core.analysisWarningMarker", false, IResource.DEPTH_ZERO);
		assertEquals(2, trailing.length);
		assertEquals(1, trailing[0].getAttribute("ruleQuickfixes", -1));
		assertEquals(1, foo.findMarkers("com.ibm.rsaz.analysis.core.analysisSevereMarker", false, IResource.DEPTH_ZERO).length);

		write(foo, "public class Foo {\n\tint a;\n\tString s = \"" + "x".repeat(110) + "\";\n}\n");
		AnalysisHistory again = support.run(conf);
		assertEquals(1, count(again, TODO));
		assertEquals(0, count(again, TRAILING));
		assertEquals(1, count(again, LINE_LENGTH));
	}

	@Test
	public void toolbarDropDownRelaunches() throws Exception {
		AnalysisToolbarAction action = new AnalysisToolbarAction();
		ILaunchConfiguration conf = launchedOnce(action, "toolbar run");
		// This form of getMenu takes the shell, as for the toolbar drop-down; the configuration is
		// listed because launchedOnce ran it.
		Menu menu = action.getMenu(window().getShell());
		selectItem(menu, conf.getName());
		assertRelaunched(conf);
		action.dispose();
	}

	@Test
	public void runMenuHistoryRelaunches() throws Exception {
		AnalysisHistoryAction action = new AnalysisHistoryAction();
		ILaunchConfiguration conf = launchedOnce(action, "history run");
		// The Run menu form takes a parent menu, here a pop-up menu on the window's shell.
		Menu menu = action.getMenu(new Menu(window().getShell(), SWT.POP_UP));
		selectItem(menu, conf.getName());
		assertRelaunched(conf);
		action.dispose();
	}

	@Test
	public void analyzeLastRerunsTheLastAnalysis() throws Exception {
		// Two configurations run in turn; Analyze last must pick the later one, told apart by its
		// label and by the TRAILING results the earlier one lacks.
		support.run(support.save(configuration("earlier", TODO)));
		ILaunchConfiguration last = support.save(configuration("last", TODO, TRAILING));
		support.run(last);

		AnalyzeLastAction action = new AnalyzeLastAction();
		action.init(window());
		// The action reports its state through the IAction it is given, so an empty anonymous
		// Action is passed to read the enabled flag.
		IAction proxy = new Action() {
		};
		action.selectionChanged(proxy, StructuredSelection.EMPTY);
		assertTrue(proxy.isEnabled());
		action.run(proxy);
		AnalysisHistory history = support.awaitHistory();
		assertTrue(history.getLabel(), history.getLabel().startsWith("last - "));
		assertEquals(2, count(history, TODO));
		assertEquals(2, count(history, TRAILING));
	}

	@Test
	public void contextMenuAnalysesTheSelectionAndSkipsClosedProjects() throws Exception {
		IProject closed = support.project("ClosedProject");
		closed.close(null);
		ILaunchConfiguration conf = support.save(configuration("context run", TODO, TRAILING, LINE_LENGTH));
		IFile foo = project.getFile("Foo.java");

		MultiAnalysisActionDelegate delegate = new MultiAnalysisActionDelegate();
		IAction proxy = new Action("Analysis", IAction.AS_DROP_DOWN_MENU) {
		};
		delegate.selectionChanged(proxy, new StructuredSelection(new Object[] { closed, foo }));
		delegate.setActivePart(proxy, page().getActivePart());
		// On selection change the delegate installs itself as the drop-down's menu creator.
		assertTrue(proxy.getMenuCreator() == delegate);
		Menu menu = delegate.getMenu(new Menu(window().getShell(), SWT.POP_UP));
		selectItem(menu, conf.getName());

		AnalysisHistory history = support.awaitHistory();
		assertEquals(Set.of(foo.getFullPath().toString()), files(history));
		assertEquals(1, count(history, TODO));
		assertEquals(2, count(history, TRAILING));
		assertEquals(1, count(history, LINE_LENGTH));
	}

	@Test
	public void contextMenuOnNothingThatMapsToAResourceStartsNoAnalysis() throws Exception {
		ILaunchConfiguration conf = support.save(configuration("unmapped run", TODO));
		MultiAnalysisActionDelegate delegate = new MultiAnalysisActionDelegate();
		IAction proxy = new Action("Analysis", IAction.AS_DROP_DOWN_MENU) {
		};
		// A plain string maps to no resource, so choosing a configuration must add no history.
		delegate.selectionChanged(proxy, new StructuredSelection("no resource"));
		selectItem(delegate.getMenu(new Menu(window().getShell(), SWT.POP_UP)), conf.getName());
		// Waits until no job carries the analysis job's name, then lets pending events run, so
		// that a history added late would still show up in newHistories.
		support.await(() -> Arrays.stream(Job.getJobManager().find(null)).noneMatch(job -> UIMessages.delegate_runAnalysis.equals(job.getName())),
				"the analysis job");
		support.settle();
		assertEquals(List.of(), support.newHistories());
	}

	private static IWorkbenchWindow window() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow();
	}

	/** Prepares a launch-history action as the workbench does and runs a configuration once through the debug UI. */
	private ILaunchConfiguration launchedOnce(AbstractLaunchHistoryAction action, String name) throws Exception {
		action.init(window());
		action.selectionChanged(new Action("Analyze", IAction.AS_DROP_DOWN_MENU) {
		}, StructuredSelection.EMPTY);
		// The configuration leaves out TRAILING, which assertRelaunched relies on; awaiting the
		// history here marks this first run as known, so the relaunch's wait picks a new one.
		ILaunchConfiguration conf = support.save(configuration(name, TODO, LINE_LENGTH));
		DebugUITools.launch(conf, MODE);
		support.awaitHistory();
		return conf;
	}

	/** Fills a menu as on opening and selects the item of the configuration. */
	private static void selectItem(Menu menu, String name) {
		// After the click, Hide is sent as when the menu closes; menuItem has already sent Show to
		// fill it.
		click(menuItem(menu, name));
		menu.notifyListeners(SWT.Hide, new Event());
	}

	private void assertRelaunched(ILaunchConfiguration conf) {
		AnalysisHistory history = support.awaitHistory();
		assertTrue(history.getLabel(), history.getLabel().startsWith(conf.getName() + " - "));
		assertEquals(2, count(history, TODO));
		assertEquals(1, count(history, LINE_LENGTH));
		assertFalse(history.getSelectAnalysisElements().contains(element(TRAILING)));
	}
}
