package com.ibm.rsaz.analysis.core.ui.internal.preferences.customrules;

import com.ibm.rsaz.analysis.core.provider.AbstractAnalysisProvider;
import com.ibm.rsaz.analysis.core.template.RuleTemplate;

import java.util.List;

/**
 * Simple model for a set of templates to be used by a tree viewer
 */
public class TemplateModel {

	private AbstractAnalysisProvider provider;
	private List<RuleTemplate> templates;
	
	/**
	 * Constructor for the template model
	 * @param provider the associated analysis provider
	 */
	public TemplateModel(AbstractAnalysisProvider provider) {
		super();
		this.provider = provider;
		// The list is fetched once, when the model is built. The model keeps the list the provider
		// returned instead of asking the provider again.
		this.templates = provider.getRuleTemplates();
	}
	
	/**
	 * Return the provider associated to the templates
	 * @return the provider
	 */
	public AbstractAnalysisProvider getProvider() {
		return provider;
	}

	/**
	 * Return the list of templates
	 * @return the list of templates
	 */
	public List<RuleTemplate> getTemplates() {
		return templates;
	}
	
}
