// Stand-in for the core plug-in com.ibm.rsaz.analysis.core, which no registry serves: a small working replacement.
package com.ibm.rsaz.analysis.core.provider;

import com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement;
import com.ibm.rsaz.analysis.core.template.RuleTemplate;

import java.util.ArrayList;
import java.util.List;

/**
 * A provider of analysis rules: the top of its categories, and the owner of rule templates.
 */
public abstract class AbstractAnalysisProvider extends AbstractAnalysisElement {

	private List<RuleTemplate> ruleTemplates = new ArrayList<RuleTemplate>();

	@Override
	public int getElementType() {
		return 1;
	}

	/**
	 * @return the templates from which custom rules are made
	 */
	public List<RuleTemplate> getRuleTemplates() {
		return ruleTemplates;
	}
}
