// Stand-in for the core plug-in com.ibm.rsaz.analysis.core, which no registry serves: a small working replacement.
package com.ibm.common.components.staticanalysis.core.exceptions;

/**
 * A results file that cannot be read.
 */
public class SAResultException extends Exception {

	private static final long serialVersionUID = 1L;

	public SAResultException(String message, Throwable cause) {
		super(message, cause);
	}
}
