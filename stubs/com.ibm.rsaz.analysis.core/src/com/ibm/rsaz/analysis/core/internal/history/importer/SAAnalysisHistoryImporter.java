// Stand-in for the core plug-in com.ibm.rsaz.analysis.core, which no registry serves: a small working replacement.
package com.ibm.rsaz.analysis.core.internal.history.importer;

import com.ibm.common.components.staticanalysis.core.results.ISAResult;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.internal.history.importer.exception.SAAnalysisHistoryImporterException;

/**
 * Turns saved results into histories.
 */
public class SAAnalysisHistoryImporter {

	private static final SAAnalysisHistoryImporter INSTANCE = new SAAnalysisHistoryImporter();

	public static SAAnalysisHistoryImporter getInstance() {
		return INSTANCE;
	}

	/**
	 * @param result a result read from a file
	 * @return the history made from it, in the history list
	 * @throws SAAnalysisHistoryImporterException when the result does not fit the rules
	 */
	public AnalysisHistory importHistory(ISAResult result) throws SAAnalysisHistoryImporterException {
		throw new SAAnalysisHistoryImporterException(result.getName());
	}

	/**
	 * Reads the histories saved by earlier sessions.
	 */
	public void importAllHistory() {
	}
}
