// Stand-in for the core plug-in com.ibm.rsaz.analysis.core, which no registry serves: a small working replacement.
package com.ibm.rsaz.analysis.core.template;

import com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement;
import com.ibm.rsaz.analysis.core.element.AnalysisParameter;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * A rule with parameters to fill in, from which a user makes custom rules.
 */
public class RuleTemplate {

	private final IConfigurationElement config;
	private final List<AnalysisParameter> parameters = new ArrayList<AnalysisParameter>();

	/**
	 * @param config the <code>template</code> element of plugin.xml: id, label, simpleLabel, class (a rule) and
	 *            <code>parameter</code> children
	 */
	public RuleTemplate(IConfigurationElement config) {
		this.config = config;
		for (IConfigurationElement parameter : config.getChildren("parameter")) { //$NON-NLS-1$
			parameters.add(new AnalysisParameter(parameter));
		}
	}

	public String getId() {
		return config.getAttribute("id"); //$NON-NLS-1$
	}

	public String getLabel() {
		return config.getAttribute("label"); //$NON-NLS-1$
	}

	public String getSimpleLabel() {
		return config.getAttribute("simpleLabel"); //$NON-NLS-1$
	}

	/**
	 * @return the parameters, in their order
	 */
	public List<AnalysisParameter> getParameters() {
		return parameters;
	}

	public void addParameter(AnalysisParameter parameter) {
		parameters.add(parameter);
	}

	/**
	 * Makes a custom rule of this template: a rule of its class, with its label and parameters.
	 * @param id the id of the rule
	 * @param category the category of the rule
	 * @return the rule, in the category
	 * @throws CoreException when the rule class cannot be made
	 */
	public AbstractAnalysisRule createRule(String id, AbstractAnalysisElement category) throws CoreException {
		AbstractAnalysisRule rule = (AbstractAnalysisRule) config.createExecutableExtension("class"); //$NON-NLS-1$
		rule.initialize(config, category);
		rule.setId(id);
		rule.setCustom(true);
		return rule;
	}
}
