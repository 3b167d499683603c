// Stand-in for the core plug-in com.ibm.rsaz.analysis.core, which no registry serves: a small working replacement.
package com.ibm.rsaz.analysis.core;

import org.eclipse.osgi.util.NLS;

/**
 * The texts of the core plug-in.
 */
public class CoreMessages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.rsaz.analysis.core.messages"; //$NON-NLS-1$

	public static String history_timestamp_format;
	public static String execute_analyzeProvider_failure;
	public static String provider_build_error_;
	public static String quickfix_none;
	public static String label_parameter_severity;
	public static String label_parameter_severity_description;
	public static String label_parameter_severity_info;
	public static String label_parameter_severity_minor;
	public static String label_parameter_severity_major;
	public static String label_parameter_severity_critical;
	public static String label_parameter_severity_blocker;
	public static String label_parameter_severity_recommendation;
	public static String label_parameter_severity_warning;
	public static String label_parameter_severity_severe;
	public static String analysis_job;
	public static String result_label;
	public static String exporter_results_label;
	public static String exporter_results_description;
	public static String exporter_csv_label;
	public static String exporter_csv_description;
	public static String import_file_error;
	public static String import_no_rules;

	static {
		NLS.initializeMessages(BUNDLE_NAME, CoreMessages.class);
	}
}
