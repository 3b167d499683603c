// Stand-in for the core plug-in com.ibm.rsaz.analysis.core, which no registry serves: a small working replacement.
package com.ibm.rsaz.analysis.core.category;

import com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * A category of the analysis tree: it holds categories and rules.
 */
public abstract class AbstractAnalysisCategory extends AbstractAnalysisElement {

	private boolean quickfixAllEnabled;

	@Override
	public void initialize(IConfigurationElement config, AbstractAnalysisElement owner) {
		super.initialize(config, owner);
		quickfixAllEnabled = "true".equals(config.getAttribute("quickfixAll")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public int getElementType() {
		return 2;
	}

	/**
	 * @return whether all results of the category may be fixed at once
	 */
	public boolean isQuickfixAllEnabled() {
		return quickfixAllEnabled;
	}
}
