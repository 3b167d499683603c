// Stand-in for the core plug-in com.ibm.rsaz.analysis.core, which no registry serves: a small working replacement.
package com.ibm.rsaz.analysis.core.element;

/**
 * The common type of the elements of the analysis tree and of their results.
 */
public abstract class AbstractLightWeightAnalysisElement {

	private AbstractAnalysisElement owner;

	/**
	 * @return 1 provider, 2 category, 3 rule, 4 result
	 */
	public abstract int getElementType();

	/**
	 * @return the parent in the tree: the rule of a result, the category of a rule, the manager of a provider
	 */
	public AbstractAnalysisElement getOwner() {
		return owner;
	}

	/**
	 * @param owner the parent in the tree
	 */
	public void setOwner(AbstractAnalysisElement owner) {
		this.owner = owner;
	}
}
