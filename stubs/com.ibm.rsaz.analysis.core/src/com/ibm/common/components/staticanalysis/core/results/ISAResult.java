// Stand-in for the core plug-in com.ibm.rsaz.analysis.core, which no registry serves: a small working replacement.
package com.ibm.common.components.staticanalysis.core.results;

/**
 * The results of one analysis, read from a file.
 */
public interface ISAResult {

	/**
	 * @return the name of the analysis
	 */
	String getName();

	/**
	 * @return when it ran, in milliseconds
	 */
	long getTimestamp();
}
