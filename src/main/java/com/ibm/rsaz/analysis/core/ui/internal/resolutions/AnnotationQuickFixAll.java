/*
 * Offers, for the rule named by a marker's analysisRule attribute, one QuickFixAllAction per quick
 * fix of that rule, but only when the rule's canQuickFixAll returns true.
 */
package com.ibm.rsaz.analysis.core.ui.internal.resolutions;

import com.ibm.rsaz.analysis.core.manager.AnalysisProviderManager;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;
import com.ibm.rsaz.analysis.core.ui.internal.actions.QuickFixAllAction;

import java.util.Iterator;

import org.eclipse.core.resources.IMarker;
import org.eclipse.ui.IMarkerResolution;
import org.eclipse.ui.IMarkerResolutionGenerator2;

public class AnnotationQuickFixAll implements IMarkerResolutionGenerator2 {
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.IMarkerResolutionGenerator2#hasResolutions(org.eclipse.core.resources.IMarker)
	 */
	public boolean hasResolutions(IMarker marker) {
		String ruleId = marker.getAttribute("analysisRule","");  //$NON-NLS-1$//$NON-NLS-2$
		AbstractAnalysisRule rule = (AbstractAnalysisRule) AnalysisProviderManager.getInstance().getAnalysisElement(ruleId);
		// An unknown rule id gives false without calling canQuickFixAll.
		if (rule != null && rule.canQuickFixAll()) {
			return true;
		}
		
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.IMarkerResolutionGenerator#getResolutions(org.eclipse.core.resources.IMarker)
	 */
	public IMarkerResolution[] getResolutions(IMarker marker) {
		IMarkerResolution[] results = null;
		try {
			String ruleId = marker.getAttribute("analysisRule","");//$NON-NLS-1$//$NON-NLS-2$
			AbstractAnalysisRule rule = (AbstractAnalysisRule) AnalysisProviderManager.getInstance().getAnalysisElement(ruleId);
			results = new IMarkerResolution[rule.getQuickFixCount()];
			int iCtr = 0;
			Iterator<String> it = rule.getQuickFixIterator();
			while (it.hasNext()) {
				String id = it.next();
				// Each action receives the marker as well as the rule and the quick fix.
				results[iCtr++] = new QuickFixAllAction(marker, rule, rule.getQuickFix(id));
			}
		}
		catch (Throwable e) {
			// Any Throwable is printed and swallowed; the method then returns null if it came
			// before the array was made, otherwise an array whose unfilled slots stay null.
			e.printStackTrace();
		}
		return results;
	}
}
