// Stand-in for the core plug-in com.ibm.rsaz.analysis.core, which no registry serves: a small working replacement.
package com.ibm.rsaz.analysis.core;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Constants shared by the analysis plug-ins.
 */
public final class AnalysisConstants {

	/** The line separator used when writing files. */
	public static final String LINE_SEPARATOR = System.getProperty("line.separator"); //$NON-NLS-1$

	/** The number format of the current locale, used to read what a user types. */
	public static final DecimalFormat LOCALIZED_FORMAT = (DecimalFormat) NumberFormat.getNumberInstance();

	/** The number format in which parameter values are stored. */
	public static final DecimalFormat AMERICAN_FORMAT = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);

	private AnalysisConstants() {
	}
}
