// Stand-in for the core plug-in com.ibm.rsaz.analysis.core, which no registry serves: a small working replacement.
package com.ibm.rsaz.analysis.core;

import com.ibm.rsaz.analysis.core.logging.Log;

import org.eclipse.core.runtime.Plugin;

/**
 * The core plug-in: its id, its state location and the encoding of parameter values.
 */
public class AnalysisCorePlugin extends Plugin {

	private static final String PLUGIN_ID = "com.ibm.rsaz.analysis.core"; //$NON-NLS-1$

	/** Characters escaped by {@link #encodeForHTML(String)}, '&' first, and their entities. */
	private static final String[][] ENTITIES = { { "&", "&amp;" }, { "<", "&lt;" }, { ">", "&gt;" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			{ "\"", "&quot;" }, { "'", "&#39;" }, { "\n", "&#10;" }, { "\r", "&#13;" } }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$

	private static AnalysisCorePlugin plugin;

	public AnalysisCorePlugin() {
		plugin = this;
	}

	/**
	 * @return the plug-in instance
	 */
	public static AnalysisCorePlugin getDefault() {
		return plugin;
	}

	/**
	 * @return the symbolic name of the core bundle
	 */
	public static String getPluginId() {
		return PLUGIN_ID;
	}

	/**
	 * Escapes a value so that it keeps on one line and can be stored as an attribute.
	 * @param value the value, may be null
	 * @return the escaped value
	 */
	public static String encodeForHTML(String value) {
		if (value == null) {
			return null;
		}
		for (String[] entity : ENTITIES) {
			value = value.replace(entity[0], entity[1]);
		}
		return value;
	}

	/**
	 * The inverse of {@link #encodeForHTML(String)}.
	 * @param value the escaped value, may be null
	 * @return the value
	 */
	public static String decodeForHTML(String value) {
		if (value == null) {
			return null;
		}
		for (int i = ENTITIES.length - 1; i >= 0; i--) {
			value = value.replace(ENTITIES[i][1], ENTITIES[i][0]);
		}
		return value;
	}

	/**
	 * Logs an exception to the Eclipse log.
	 * @param t the exception
	 */
	public static void log(Throwable t) {
		Log.severe(String.valueOf(t.getMessage()), t);
	}

	/**
	 * Replaces every occurrence of a string.
	 * @param source the text
	 * @param from what to replace
	 * @param to the replacement
	 * @return the new text
	 */
	public static String replace(String source, String from, String to) {
		return source.replace(from, to);
	}
}
