// Stand-in for the core plug-in com.ibm.rsaz.analysis.core, which no registry serves: a small working replacement.
package com.ibm.common.components.staticanalysis.internal.core.results.exporters;

/**
 * Writes results files.
 */
public class SAResultExporter {

	/**
	 * @return the extension of results files, with its dot
	 */
	public static String getExtension() {
		return ".saresult"; //$NON-NLS-1$
	}
}
