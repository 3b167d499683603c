// Stand-in for the core plug-in com.ibm.rsaz.analysis.core, which no registry serves: a small working replacement.
package com.ibm.rsaz.analysis.core.manager;

import com.ibm.rsaz.analysis.core.result.AbstractAnalysisResult;

import java.util.Set;

/**
 * A change of results; type 0: the results changed.
 */
public class ResultEvent {

	private final int type;
	private final Set<AbstractAnalysisResult> affectedResults;

	/**
	 * @param type 0 when results changed
	 * @param affectedResults the results
	 */
	public ResultEvent(int type, Set<AbstractAnalysisResult> affectedResults) {
		this.type = type;
		this.affectedResults = affectedResults;
	}

	public int getType() {
		return type;
	}

	public Set<AbstractAnalysisResult> getAffectedResults() {
		return affectedResults;
	}
}
