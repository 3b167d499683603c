// Stand-in for the core plug-in com.ibm.rsaz.analysis.core, which no registry serves: a small working replacement.
package com.ibm.rsaz.analysis.core.result;

import com.ibm.rsaz.analysis.core.element.AbstractLightWeightAnalysisElement;

/**
 * A result of a rule; its owner is the rule. Fixed results are no longer visible.
 */
public abstract class AbstractAnalysisResult extends AbstractLightWeightAnalysisElement {

	private boolean visible = true;

	@Override
	public int getElementType() {
		return 4;
	}

	/**
	 * @return the label in the results tree
	 */
	public abstract String getLabel();

	/**
	 * @return the icon, a path in the bundle of the rule
	 */
	public String getIconName() {
		return getOwner().getIconName();
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
