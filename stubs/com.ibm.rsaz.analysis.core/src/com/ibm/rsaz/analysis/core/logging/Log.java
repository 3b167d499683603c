// Stand-in for the core plug-in com.ibm.rsaz.analysis.core, which no registry serves: a small working replacement.
package com.ibm.rsaz.analysis.core.logging;

import com.ibm.rsaz.analysis.core.AnalysisCorePlugin;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/**
 * Writes to the Eclipse log.
 */
public class Log {

	/**
	 * Logs an error.
	 * @param message the text
	 */
	public static void severe(String message) {
		log(IStatus.ERROR, message, null);
	}

	/**
	 * Logs an error with its cause.
	 * @param message the text
	 * @param t the cause
	 */
	public static void severe(String message, Throwable t) {
		log(IStatus.ERROR, message, t);
	}

	/**
	 * Logs a warning.
	 * @param message the text
	 */
	public static void warning(String message) {
		log(IStatus.WARNING, message, null);
	}

	/**
	 * Logs a warning with its cause.
	 * @param message the text
	 * @param source the class that warns
	 * @param t the cause
	 */
	public static void warning(String message, Class<?> source, Throwable t) {
		log(IStatus.WARNING, source.getName() + ": " + message, t); //$NON-NLS-1$
	}

	private static void log(int severity, String message, Throwable t) {
		Platform.getLog(Log.class).log(new Status(severity, AnalysisCorePlugin.getPluginId(), message, t));
	}
}
