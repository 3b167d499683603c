package com.ibm.rsaz.analysis.core.ui.internal.help;

import com.ibm.rsaz.analysis.core.logging.Log;
import com.ibm.rsaz.analysis.core.ui.UIMessages;

import java.text.Collator;

import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.PlatformUI;

/**
 * Whenever the selection in the analytic history has changed, this listener is
 * notified and it calls HelpUtil in order to dynamically show the context
 * sensitive help.
 * 
 */
@SuppressWarnings("restriction") // $JL-SWT$
public class TreeSelectionChanged implements ISelectionChangedListener {
    /**
     * Help view ID
     */
    private static final String HELP_VIEW = "org.eclipse.help.ui.HelpView"; //$NON-NLS-1$

    /**
     * Constants used to define Help style. It is used in constructor to specify
     * the desired Help style. The caller has to make sure to specify one of the
     * following styles: VIEW_REFERENCE_STYLE, DIALOG_STYLE. example:
     * 
     * <pre>
     * new TreeSelectionChanged(TreeSelectionChanged.VIEW_REFERENCE_STYLE);
     * new TreeSelectionChanged(TreeSelectionChanged.DIALOG_STYLE);
     * </pre>
     * 
     * @see TreeSelectionChanged#TreeSelectionChanged(int)
     */
    public static final int VIEW_REFERENCE_STYLE = 0;
    public static final int DIALOG_STYLE = 1;

    /**
     * Constructor. User can specify the desired Help style. The only valid
     * values are: VIEW_REFERENCE_STYLE, DIALOG_STYLE. Specifying any other
     * value will be logged as error message.
     * 
     * @param helpStyle
     *            Help style to be shown dynamically.
     * 
     * @see #VIEW_REFERENCE_STYLE
     * @see #DIALOG_STYLE
     */
    public TreeSelectionChanged(int helpStyle) {
        // An invalid style is logged but still stored; selectionChanged then matches neither style
        // and never shows help.
        if (helpStyle != VIEW_REFERENCE_STYLE && helpStyle != DIALOG_STYLE) {
            Log.severe(UIMessages.MSG_INVALID_HELP_STYLE);
        }
        // The field initializer runs before the constructor body, so this assignment replaces the
        // default.
        this.helpStyle = helpStyle;
    }

    /**
     * Default Help style, VIEW_REFERENCE_STYLE
     */
    private int helpStyle = VIEW_REFERENCE_STYLE;

    /**
     * {@inheritDoc}
     * 
     * @see org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent)
     */
    public void selectionChanged(SelectionChangedEvent event) {

        // The selection changed event contains the modified selection in the
        // tree viewer.
        // Users can select several items at once. The help should be shown only
        // for the first item in the selection.

        ISelection s = event.getSelection();

        // Empty selections are skipped before the type check.
        if (s.isEmpty()) {
            return;
        }

        if (!(s instanceof IStructuredSelection)) {
            return;
        }

        IStructuredSelection ss = (IStructuredSelection) s;

        // The first selected element in the analytic history
        // When the helpStyle is DIALOG_STYLE, there should be only one item
        // selected and only the only one element should be used.
        Object firstSelected = ss.getFirstElement();

        // If the Dynamic context sensitive help view is displayed, then update
        // the view.
        if ((helpStyle == VIEW_REFERENCE_STYLE) && isContextHelpViewDisplayed() || (helpStyle == DIALOG_STYLE) && isContextHelpDialogDisplayed()) {
            // && binds tighter than ||, so each style is paired with its own check. Help is
            // refreshed only when the view or tray is already open, never opened here.
            HelpUtil.displayHelp(firstSelected);
        }
    }

    /**
     * Check if the Help dialog is displayed or not.
     * 
     * @return
     *         <ul>
     *         <li><code>true</code> When help dialog is shown</li>
     *         <li>
     *         <code>false</code> When help dialog is hidden or help dialog does
     *         not exist</li>
     *         </ul>
     */
    private boolean isContextHelpDialogDisplayed() {
        // Scans the child shells of the active workbench window; a JFace window keeps itself as
        // its shell's data, which is how tray dialogs are found. Any open tray counts as shown
        // help.
        Shell[] shells = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getShells();

        for (int i = 0; i < shells.length; i++) {
            Object data = shells[i].getData();
            if (data instanceof TrayDialog) {
                TrayDialog dlg = (TrayDialog) data;
                if ((dlg.getTray()) != null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Check if the Help view is displayed or not.
     * 
     * @return
     *         <ul>
     *         <li><code>true</code> When Help view is shown</li>
     *         <li><code>false</code> When Help view is hidden or Help view
     *         does not exist</li>
     *         </ul>
     */
    private boolean isContextHelpViewDisplayed() {
        IViewReference[] vrs = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getViewReferences();

        // for each view
        for (int i = 0; i < vrs.length; i++) {
            // if the view is the context style view
            if (Collator.getInstance().equals(HELP_VIEW, vrs[i].getId())) {
                // Call getView to make sure it is actually open.
                if (vrs[i].getView(false) != null) {
                    // getView(false) does not restore the view, so a reference alone does not
                    // count as open.
                    return true;
                }
            }
        }
        return false;
    }

}
