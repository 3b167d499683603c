/*
 * Labels each AnalysisHistory in a tree with its own label followed by its result count and
 * execution time, both formatted for the locale, and gives every row the same history icon.
 */
package com.ibm.rsaz.analysis.core.ui.internal.providers;

import com.ibm.icu.text.NumberFormat;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.ui.AnalysisUIPlugin;
import com.ibm.rsaz.analysis.core.ui.UIMessages;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.osgi.util.NLS;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.graphics.Image;

public class HistoryTreeLabelProvider extends LabelProvider implements ILabelProvider {

	public String getText(Object obj) {
		if (obj instanceof AnalysisHistory) {
			AnalysisHistory.AnalysisHistoryResultTracker result = ((AnalysisHistory)obj).countHistoryResults();
			StringBuffer sb = new StringBuffer(((AnalysisHistory)obj).getLabel());
			sb.append(" ").append(formatResult(result));
			// TextProcessor prepares the text for bidirectional locales, treating '[' as a
			// delimiter.
			return TextProcessor.process(sb.toString(), "[");
		}
		return super.getText(obj);
	}
	
	private String formatResult(AnalysisHistory.AnalysisHistoryResultTracker result) {
		String resultStr = null;
		// A count of exactly 1 picks the singular message; 0, 5 or any other count picks the
		// plural one. Both take the count and the execution time as arguments.
		if (result.getResultCount() == 1) resultStr = NLS.bind(UIMessages.result_label_single, new Object[] {NumberFormat.getNumberInstance().format(result.getResultCount()), NumberFormat.getNumberInstance().format(result.getExecutionTime())});
		else resultStr = NLS.bind(UIMessages.result_label, new Object[] {NumberFormat.getNumberInstance().format(result.getResultCount()), NumberFormat.getNumberInstance().format(result.getExecutionTime())});
		return resultStr;
	}

	public Image getImage(Object obj) {
		// The icon ignores the element and is looked up with a null plugin id.
		return AnalysisUIPlugin.getImage(null, "icons/analysishistory_obj.gif"); //$NON-NLS-1$
	}
}
