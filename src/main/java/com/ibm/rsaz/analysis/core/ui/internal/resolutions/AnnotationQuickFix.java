/*
 * Offers marker resolutions for the rule named by a marker's analysisRule attribute, one
 * AnalysisMarkerResolution per quick fix that rule defines.
 */
package com.ibm.rsaz.analysis.core.ui.internal.resolutions;

import com.ibm.rsaz.analysis.core.manager.AnalysisProviderManager;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;

import org.eclipse.core.resources.IMarker;
import org.eclipse.ui.IMarkerResolution;
import org.eclipse.ui.IMarkerResolutionGenerator2;

public class AnnotationQuickFix implements IMarkerResolutionGenerator2 {
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.IMarkerResolutionGenerator2#hasResolutions(org.eclipse.core.resources.IMarker)
	 */
	public boolean hasResolutions(IMarker marker) {
		String ruleId = marker.getAttribute("analysisRule","");  //$NON-NLS-1$//$NON-NLS-2$
		AbstractAnalysisRule rule = (AbstractAnalysisRule) AnalysisProviderManager.getInstance().getAnalysisElement(ruleId);
		// A missing attribute or an unknown rule id means no resolutions.
		return rule == null ? false : rule.hasQuickFixes();
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.IMarkerResolutionGenerator#getResolutions(org.eclipse.core.resources.IMarker)
	 */
	public IMarkerResolution[] getResolutions(IMarker marker) {
		String ruleId = marker.getAttribute("analysisRule","");//$NON-NLS-1$//$NON-NLS-2$
		AbstractAnalysisRule rule = (AbstractAnalysisRule) AnalysisProviderManager.getInstance().getAnalysisElement(ruleId);
		// The array is sized from getQuickFixCount and filled in iterator order, so that count
		// must match the number of ids the iterator returns.
		IMarkerResolution[] results = new IMarkerResolution[rule.getQuickFixCount()];
		int iCtr = 0;
		Iterator<String> it = rule.getQuickFixIterator();
		while (it.hasNext()) {
			String id = it.next();
			// Each resolution pairs the same rule with one of its quick fixes.
			results[iCtr++] = new AnalysisMarkerResolution(rule, rule.getQuickFix(id));
		}
		return results;
	}
}
