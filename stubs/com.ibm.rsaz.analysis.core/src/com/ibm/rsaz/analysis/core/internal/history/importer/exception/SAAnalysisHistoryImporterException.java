// Stand-in for the core plug-in com.ibm.rsaz.analysis.core, which no registry serves: a small working replacement.
package com.ibm.rsaz.analysis.core.internal.history.importer.exception;

/**
 * A result that cannot be turned into a history.
 */
public class SAAnalysisHistoryImporterException extends Exception {

	private static final long serialVersionUID = 1L;

	public SAAnalysisHistoryImporterException(String message) {
		super(message);
	}
}
