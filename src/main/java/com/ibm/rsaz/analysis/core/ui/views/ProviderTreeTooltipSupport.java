/*
 * Adds form-based tooltips to JFace column viewers such as tree viewers. Each time a tooltip
 * opens, createToolTipContentArea builds a Form that holds one FormText. The colors come from the
 * hovered cell. The cell's tooltip text is wrapped in a paragraph, with angle brackets escaped so
 * they show as literal characters instead of being read as tags. A new FormToolkit is made for
 * each tooltip and disposed together with that tooltip's content. enableFor is the entry point;
 * the new instance attaches itself to the viewer, so callers need not keep a reference.
 */
package com.ibm.rsaz.analysis.core.ui.views;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Support for toolTips in TreeViewer.
 */
class ProviderTreeTooltipSupport extends ColumnViewerToolTipSupport
{
	protected ProviderTreeTooltipSupport(ColumnViewer viewer, int style, boolean manualActivation)
	{
		super(viewer, style, manualActivation);
	}
	@Override
	protected Composite createToolTipContentArea(Event event, Composite parent)
	{
		final FormToolkit toolkit = new FormToolkit(parent.getDisplay());
		toolkit.getColors();
		// the toolkit lives as long as the tooltip's content
		parent.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				toolkit.dispose();
			}
		});
		Form form = toolkit.createForm(parent);
		form.setTextBackground(new Color[] { getBackgroundColor(event) }, new int[] { 100 }, false);
		form.setBackground(getBackgroundColor(event));
		form.setForeground(getForegroundColor(event));
		form.getBody().setLayout(new GridLayout(1, false));
		FormText text = toolkit.createFormText(form.getBody(), true);
		text.setBackground(getBackgroundColor(event));
		text.setForeground(getForegroundColor(event));
		GridData td = new GridData();
		// The 300-pixel width hint limits how wide the text area of the tooltip grows.
		td.widthHint = 300;
		text.setLayoutData(td);
		String popupText = getText(event);
		popupText = popupText.replaceAll("<", "&lt;");
		popupText = popupText.replaceAll(">", "&gt;");
		// The flags make FormText parse the form and paragraph tags added here, but leave URLs in
		// the text as plain text rather than links.
		text.setText("<form><p>" + popupText + "</p></form>", true, false);
		return parent;
	}
	@Override
	public boolean isHideOnMouseDown()
	{
		// Returning false keeps the tooltip open when the mouse is pressed over it.
		return false;
	}
	/**
	 * Enables a form toolTip for the given viewer.
	 * @param viewer a viewer to enable a tooltip for.
	 * @param style bit field of same style constants as in SWT.
	 */
	public static final void enableFor(ColumnViewer viewer, int style)
	{
		new ProviderTreeTooltipSupport(viewer, style, false);
	}
}
