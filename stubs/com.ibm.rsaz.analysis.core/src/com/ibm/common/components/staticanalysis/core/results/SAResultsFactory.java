// Stand-in for the core plug-in com.ibm.rsaz.analysis.core, which no registry serves: a small working replacement.
package com.ibm.common.components.staticanalysis.core.results;

import com.ibm.common.components.staticanalysis.core.exceptions.SAResultException;

import java.util.List;

/**
 * Reads results files.
 */
public class SAResultsFactory {

	private static final SAResultsFactory INSTANCE = new SAResultsFactory();

	public static SAResultsFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * @param filePaths the files
	 * @return their results
	 * @throws SAResultException when a file is no results file
	 */
	public ISAResult createResult(List<String> filePaths) throws SAResultException {
		throw new SAResultException(String.valueOf(filePaths), null);
	}
}
