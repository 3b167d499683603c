// Stand-in for the core plug-in com.ibm.rsaz.analysis.core, which no registry serves: a small working replacement.
package com.ibm.rsaz.analysis.core.category;

/**
 * The category of the analysis tree; a user's own categories are custom.
 */
public class DefaultAnalysisCategory extends AbstractAnalysisCategory {

	private boolean custom;

	/**
	 * @return whether a user created this category
	 */
	public boolean isCustom() {
		return custom;
	}

	/**
	 * @param custom whether a user created this category
	 */
	public void setCustom(boolean custom) {
		this.custom = custom;
	}
}
