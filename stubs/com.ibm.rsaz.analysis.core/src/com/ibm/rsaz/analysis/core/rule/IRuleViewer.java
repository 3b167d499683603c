// Stand-in for the core plug-in com.ibm.rsaz.analysis.core, which no registry serves: a small working replacement.
package com.ibm.rsaz.analysis.core.rule;

import com.ibm.rsaz.analysis.core.result.AbstractAnalysisResult;

/**
 * Shows a result of a rule to the user.
 */
public interface IRuleViewer {

	/**
	 * @param result the result to show
	 */
	void showView(AbstractAnalysisResult result);
}
