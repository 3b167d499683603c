package com.ibm.rsaz.analysis.core.ui.internal.help;

import com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement;
import com.ibm.rsaz.analysis.core.history.AnalysisHistoryElement;
import com.ibm.rsaz.analysis.core.result.AbstractAnalysisResult;

import org.eclipse.ui.PlatformUI;

/**
 * Common help utility functions
 */
public class HelpUtil {

    /**
     * Called from TreeHelpListener to get the most specific help support. The
     * got help ID will be passed to the Help System.
     */
    static public void displayHelp(Object object) {
        // Null or unrecognised objects yield no element, so no help is shown.
        AbstractAnalysisElement element = getHelpElement(object);

        // Initialize the help ID to null in case something goes wrong.
        String helpID = null;
        if (element != null) {
            // When help is requested from an analysis element, pass the ID to
            // the help system.
            helpID = element.getHelpID();
        }

        // An element without a help ID shows nothing; only a non-null ID reaches the workbench
        // help system.
        if (helpID != null) {
            // post an event to the help sytem
            PlatformUI.getWorkbench().getHelpSystem().displayHelp(helpID);
        }

    }

    /* Retrieve the most specific help support */
    static public AbstractAnalysisElement getHelpElement(Object object) {
        AbstractAnalysisElement element = null;

        // Checked in order: the element itself, then a history entry resolved through its history,
        // then a result through its owner. Any other type, including null, returns null.
        if (object instanceof AbstractAnalysisElement) {
            element = (AbstractAnalysisElement) object;
        } else {
            if (object instanceof AnalysisHistoryElement) {
                AnalysisHistoryElement history = (AnalysisHistoryElement) object;
                element = history.getHistory().getAnalysisElement(history);
            } else {
                if (object instanceof AbstractAnalysisResult) {
                    AbstractAnalysisResult result = (AbstractAnalysisResult) object;
                    element = result.getOwner();
                }
            }
        }
        return element;
    }
}
