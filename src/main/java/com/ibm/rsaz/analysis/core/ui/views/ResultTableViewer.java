/*
 * A TableViewer whose extra method lets any thread refresh the row of a single analysis result.
 * updateAssociatedItem queues the work on a display. When the work runs, it looks up the element's
 * row and redraws it only if the element currently has one.
 */
package com.ibm.rsaz.analysis.core.ui.views;

import com.ibm.rsaz.analysis.core.result.AbstractAnalysisResult;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;

public class ResultTableViewer extends TableViewer
{

	public ResultTableViewer(Table table) {
		super(table);
	}
	public ResultTableViewer(Composite parent, int style) {
		super(parent, style);
	}
	public ResultTableViewer(Composite parent) {
		super(parent);
	}
	/**
	 * Asynchronously updates the supplied model element's associated item.
	 * @param element
	 */
	public void updateAssociatedItem(final AbstractAnalysisResult element)
	{
		// getCurrent returns null off the UI thread, so the default display is used in that case.
		Display disp = Display.getCurrent();
		if(disp == null){
			disp = Display.getDefault();
		}
		disp.asyncExec(new Runnable()
		{
			public void run()
			{
				Widget item = findItem(element);
				if (item != null) {
					// true also refreshes the viewer's element-to-item mapping.
					doUpdateItem(item, item.getData(), true);
				}
			}
		});
	}
}
