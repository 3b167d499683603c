// Stand-in for the core plug-in com.ibm.rsaz.analysis.core, which no registry serves: a small working replacement.
package com.ibm.rsaz.analysis.core.rule;

import java.util.ArrayList;
import java.util.List;

/**
 * A rule made of leaf rules, which run with it.
 */
public abstract class RuleComposite extends AbstractAnalysisRule {

	private List<AbstractLeafRule> children = new ArrayList<AbstractLeafRule>();

	/**
	 * @return the leaf rules
	 */
	public List<AbstractLeafRule> getChildren() {
		return children;
	}
}
