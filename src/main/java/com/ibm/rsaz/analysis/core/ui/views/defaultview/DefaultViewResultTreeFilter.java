package com.ibm.rsaz.analysis.core.ui.views.defaultview;

import com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.history.AnalysisHistoryElement;
import com.ibm.rsaz.analysis.core.result.AbstractAnalysisResult;

import java.util.Collection;
import java.util.List;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * <p>
 * The results tree view filter is used to removed nodes when they do not contain
 * results.
 * </p>
 * <p>
 * Users of this class should be aware that the "select" method is called for every
 * node and it call the "countChildResults()" method for every nodes. This may not
 * be optimal and implementers should redefine and optimize this method when performance 
 * is important.
 * </p>
 */
public class DefaultViewResultTreeFilter extends ViewerFilter {
	/**
	 * History elements stay only when at least one result sits below them, and results always
	 * stay. Any other element type is filtered out. The count uses every result getResults returns
	 * and does not check visibility.
	 */
	public boolean select(Viewer viewer, Object parentElement, Object element) {
    	boolean result = false;
    	
    	if( element instanceof AnalysisHistoryElement) {
    		AnalysisHistoryElement ahe = (AnalysisHistoryElement)element;
    		AnalysisHistory history = ahe.getHistory();
    		if( countChildResults(history, history.getAnalysisElement(ahe)) > 0 )
    			result=true;
    	}
    	
    	// This check does not depend on the parent, so a result shows under any history element
    	// the content provider returns.
    	if(element instanceof AbstractAnalysisResult) {
    		result = true;
    	}
    	
    	return result;
    }

	/**
	 * countChildResults() will recurse through the tree structure and count
	 * all the results held by the rules below the element
	 * @param history The history holding the results
	 * @param element The element to start counting from
	 * @return The number of results found
	 */
	private int countChildResults(AnalysisHistory history, AbstractAnalysisElement element) {
    	// Rule elements (type 3) end the recursion. Categories and providers are walked through
    	// their owned elements.
    	int iCtr = 0;
    	
    	// Element type 3 is a rule
    	if( element.getElementType()==3 ) {
    		Collection<AbstractAnalysisResult> results = history.getResults(element);
    		iCtr += results.size();
    	}
    	else { // Drill down 
    		List<AbstractAnalysisElement> l = element.getOwnedElements();
    		// An element with no owned list counts as zero results rather than failing.
    		if( l != null ) {
    			for( AbstractAnalysisElement child : l ) {
    				// Rule children are counted here directly, which gives the same total as
    				// recursing into them.
    				if( child.getElementType()==3 ) {
    					Collection<AbstractAnalysisResult> results = history.getResults(child);
    		    		iCtr += results.size();
    				}
    				else {
    					iCtr += countChildResults(history, child);
    				}
    			}
    		}
    	}
    	
    	return iCtr;
    }
}
