// Stand-in for the core plug-in com.ibm.rsaz.analysis.core, which no registry serves: a small working replacement.
package com.ibm.rsaz.analysis.core.history;

/**
 * Told when a history is added (0), is to be selected after its analysis (1), or changed otherwise.
 */
public interface AnalysisHistoryListener {

	/**
	 * @param history the history
	 * @param eventId 0 added, 1 done and to be selected, else changed
	 */
	void historyEvent(AnalysisHistory history, int eventId);
}
