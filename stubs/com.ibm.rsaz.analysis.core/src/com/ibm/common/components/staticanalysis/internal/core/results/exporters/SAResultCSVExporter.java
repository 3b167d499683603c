// Stand-in for the core plug-in com.ibm.rsaz.analysis.core, which no registry serves: a small working replacement.
package com.ibm.common.components.staticanalysis.internal.core.results.exporters;

/**
 * Writes results as comma-separated values.
 */
public class SAResultCSVExporter {

	/**
	 * @return the extension of CSV files, with its dot
	 */
	public static String getExtension() {
		return ".csv"; //$NON-NLS-1$
	}
}
