/*
 * Opens a view through the active page and checks the returned part's class, then scans every
 * registered launch group for one identifier and checks its mode.
 */
package com.ibm.rsaz.analysis.core.ui.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.ILaunchGroup;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/**
 * Checks, inside a running workbench, that the plug-in's contributions are there:
 * the Analysis Results view opens and the Analysis launch group exists.
 */
public class WorkbenchTest {

	private static final String VIEW_ID = "com.ibm.rsaz.analysis.core.ui.views.ResultsFrameView";
	private static final String LAUNCH_GROUP_ID = "com.ibm.rsaz.analysis.core.ui.launchGroup.analysis";

	@Test
	public void resultsViewOpens() throws Exception {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IViewPart view = page.showView(VIEW_ID);
		assertNotNull(view);
		// The view ID doubles as the implementing class's fully qualified name, so renaming either
		// one fails this assertion.
		assertEquals(VIEW_ID, view.getClass().getName());
	}

	@Test
	public void analysisLaunchGroupExists() {
		ILaunchGroup group = null;
		// A full scan with no early exit, so if two groups share the identifier, the last one
		// wins.
		for (ILaunchGroup candidate : DebugUITools.getLaunchGroups()) {
			if (LAUNCH_GROUP_ID.equals(candidate.getIdentifier())) {
				group = candidate;
			}
		}
		// Asserting here keeps the getMode call below from throwing a NullPointerException.
		assertNotNull("launch group " + LAUNCH_GROUP_ID, group);
		assertEquals("analyze", group.getMode());
	}
}
