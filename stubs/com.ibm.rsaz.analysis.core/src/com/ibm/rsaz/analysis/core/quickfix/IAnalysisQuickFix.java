// Stand-in for the core plug-in com.ibm.rsaz.analysis.core, which no registry serves: a small working replacement.
package com.ibm.rsaz.analysis.core.quickfix;

import com.ibm.rsaz.analysis.core.result.AbstractAnalysisResult;

import org.eclipse.core.runtime.IStatus;

/**
 * A fix of the results of a rule.
 */
public interface IAnalysisQuickFix {

	/**
	 * @return the label in menus
	 */
	String getLabel();

	/**
	 * Fixes a result.
	 * @param result the result
	 * @return OK when it was fixed
	 */
	IStatus quickfix(AbstractAnalysisResult result);
}
