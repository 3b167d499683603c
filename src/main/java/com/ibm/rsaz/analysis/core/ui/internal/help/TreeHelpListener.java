package com.ibm.rsaz.analysis.core.ui.internal.help;

import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Help requested event listener. When help is requested, find the most specific
 * object and call the Help System.
 * 
 */
@SuppressWarnings("restriction") // $JL-SWT$
public class TreeHelpListener implements HelpListener {

    /**
     * {@inheritDoc}
     * 
     * @see org.eclipse.swt.events.HelpListener#helpRequested(org.eclipse.swt.events.HelpEvent)
     */
    public void helpRequested(HelpEvent e) {

        // Get the Widget that generated the event. This is where the help was
        // requested from.
        Object source = e.getSource();
        // Help events from widgets other than trees are ignored.
        if (!(source instanceof Tree)) {
            return;
        }
        // Get the Tree that generated the event. This is where the help was
        // requested from.
        Tree tree = (Tree) source;

        // Get the selected items. If no items are selected, return.

        TreeItem[] items = tree.getSelection();

        // With nothing selected no help is requested.
        if (items == null || items.length == 0) {
            return;
        }

        // When the Tree is single selection, there should be only one item.
        // When the Tree is multiple selection, only the 1st one selected will
        // be compared.
        TreeItem first = items[0];

        // Get the tree item data
        Object data = first.getData();

        // Call HelpUtil to get the most specific Analysis Element.
        HelpUtil.displayHelp(data);

    }
}
