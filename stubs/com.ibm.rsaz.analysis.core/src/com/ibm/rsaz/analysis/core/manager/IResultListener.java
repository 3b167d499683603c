// Stand-in for the core plug-in com.ibm.rsaz.analysis.core, which no registry serves: a small working replacement.
package com.ibm.rsaz.analysis.core.manager;

/**
 * Told when results change, for example when a quick fix fixed one.
 */
public interface IResultListener {

	/**
	 * @param e what changed
	 */
	void handleResultChange(ResultEvent e);
}
