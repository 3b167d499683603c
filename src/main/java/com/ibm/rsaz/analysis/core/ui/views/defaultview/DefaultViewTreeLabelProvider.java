package com.ibm.rsaz.analysis.core.ui.views.defaultview;

import com.ibm.icu.text.NumberFormat;
import com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.history.AnalysisHistoryElement;
import com.ibm.rsaz.analysis.core.result.AbstractAnalysisResult;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;
import com.ibm.rsaz.analysis.core.ui.AnalysisUIPlugin;
import com.ibm.rsaz.analysis.core.ui.UIMessages;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.osgi.util.NLS;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.graphics.Image;

/**
 * The default view tree label provider will return the name of 
 * the analysis element and its number of results, along with
 * the element's icon.
 *
 */
public class DefaultViewTreeLabelProvider extends LabelProvider implements ILabelProvider {

    private static final String SPACE = " ";
	
	private boolean hideInvisible = true;
	
    public String getText(Object obj) {
        if( obj instanceof AnalysisHistoryElement )  {
        	// Retrieve the label, if its a rule, we may need to add parameter information
        	AnalysisHistoryElement ahe = (AnalysisHistoryElement)obj;
        	AbstractAnalysisElement element = ahe.getHistory().getAnalysisElement(ahe);
        	String label=null;
        	// Rules with parameters show them in the label. Every other element uses its plain
        	// label.
        	if( element instanceof AbstractAnalysisRule && element.getParameterCount() > 0)
        		label = ((AbstractAnalysisRule)element).getLabelWithParameters();
        	else
        		label = element.getLabel();
        	
            AnalysisHistory.AnalysisHistoryResultTracker result = ahe.getHistory().countHistoryResults(ahe);
            StringBuffer sb = new StringBuffer(label);
            sb.append(SPACE).append(formatResult(result));
            // Prepares the text for bidirectional display, with "[" treated as a segment
            // delimiter.
            return TextProcessor.process(sb.toString(), "[");
        }
        else if( obj instanceof AbstractAnalysisResult ) {
        	return ((AbstractAnalysisResult)obj).getLabel();
        }
        return super.getText(obj);
    }
    
    /**
     * Dynamically build the result label in the right format.
     * @param result The result data to format
     * @return The formated string
     */
    private String formatResult( AnalysisHistory.AnalysisHistoryResultTracker result ) {
    	int resultCount = result.getResultCount();
    	// Invisible results are added only when they are not hidden. For example, 4 visible and 2
    	// invisible give 4 when hiding and 6 otherwise.
    	if( !hideInvisible ) resultCount += result.getInvisibleResultCount();
    	
        String resultStr=null;
        // The singular message is used only for exactly 1, so 0 takes the plural form. Both
        // numbers are formatted for the current locale.
        if( resultCount == 1 )
        	resultStr = NLS.bind(UIMessages.result_label_single, new Object[]{NumberFormat.getNumberInstance().format(resultCount),NumberFormat.getNumberInstance().format(result.getExecutionTime())});
        else
        	resultStr = NLS.bind(UIMessages.result_label, new Object[]{NumberFormat.getNumberInstance().format(resultCount),NumberFormat.getNumberInstance().format(result.getExecutionTime())});

        return resultStr;
    }

    public Image getImage(Object obj) {
        if( obj instanceof AnalysisHistoryElement ) {
        	AbstractAnalysisElement aae = ((AnalysisHistoryElement)obj).getHistory().getAnalysisElement((AnalysisHistoryElement)obj);
        	return AnalysisUIPlugin.getImage(aae.getPluginId(), aae.getIconName());
        } else if( obj instanceof AbstractAnalysisResult ) {
        	// A result's icon is resolved through the plugin id of its owning element.
        	return AnalysisUIPlugin.getImage(((AbstractAnalysisResult)obj).getOwner().getPluginId(),((AbstractAnalysisResult)obj).getIconName());
        }
        
        return super.getImage(obj);
    }

	/**
	 * Specify if you want to hide invisible results from the history. This setting is enabled by default.<br />
	 * <br />
	 * @param hideInvisible true to hide invisible results, false to display all the results.
	 */
	public void setHideInvisible(boolean hideInvisible) {
		// This flag is independent of the content provider's flag, so both need to be set
		// together.
		this.hideInvisible = hideInvisible;
	}
}
