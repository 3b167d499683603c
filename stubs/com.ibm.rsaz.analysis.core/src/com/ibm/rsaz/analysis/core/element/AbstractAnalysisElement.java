// Stand-in for the core plug-in com.ibm.rsaz.analysis.core, which no registry serves: a small working replacement.
package com.ibm.rsaz.analysis.core.element;

import com.ibm.rsaz.analysis.core.provider.AbstractAnalysisProvider;
import com.ibm.rsaz.analysis.core.rule.RuleDetailProvider;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * A node of the analysis tree: the manager, a provider, a category or a rule.
 */
public abstract class AbstractAnalysisElement extends AbstractLightWeightAnalysisElement {

	private String id;
	private String label;
	private String pluginId;
	private String iconName;
	private String helpID;
	private boolean enabled = true;
	private List<AbstractAnalysisElement> ownedElements = new ArrayList<AbstractAnalysisElement>();
	private List<AnalysisParameter> parameters = new ArrayList<AnalysisParameter>();
	private List<RuleDetailProvider> detailProviders = new ArrayList<RuleDetailProvider>();

	/**
	 * Sets up the element from its plugin.xml element (id, label, icon, helpID, <code>parameter</code> and
	 * <code>detail</code> children) and adds it to its owner.
	 * @param config the element of plugin.xml
	 * @param owner the parent in the tree
	 */
	public void initialize(IConfigurationElement config, AbstractAnalysisElement owner) {
		pluginId = config.getContributor().getName();
		initialize(config.getAttribute("id"), config.getAttribute("label"), owner); //$NON-NLS-1$ //$NON-NLS-2$
		iconName = config.getAttribute("icon"); //$NON-NLS-1$
		helpID = config.getAttribute("helpID"); //$NON-NLS-1$
		for (IConfigurationElement parameter : config.getChildren("parameter")) { //$NON-NLS-1$
			parameters.add(new AnalysisParameter(parameter));
		}
		for (IConfigurationElement detail : config.getChildren("detail")) { //$NON-NLS-1$
			detailProviders.add(new RuleDetailProvider(detail.getAttribute("provider"), pluginId, //$NON-NLS-1$
					detail.getAttribute("file"), detail.getAttribute("content"))); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Sets the id and label and adds the element to its owner.
	 * @param id the unique id
	 * @param label the label
	 * @param owner the parent in the tree, or null
	 */
	public void initialize(String id, String label, AbstractAnalysisElement owner) {
		this.id = id;
		this.label = label;
		setOwner(owner);
		if (owner != null) {
			owner.getOwnedElements().add(this);
			if (pluginId == null) {
				pluginId = owner.getPluginId();
				iconName = owner.getIconName();
			}
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public String getPluginId() {
		return pluginId;
	}

	public String getIconName() {
		return iconName;
	}

	public String getHelpID() {
		return helpID;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * @return the children, a live list
	 */
	public List<AbstractAnalysisElement> getOwnedElements() {
		return ownedElements;
	}

	/**
	 * @return the provider this element belongs to
	 */
	public AbstractAnalysisProvider getProvider() {
		AbstractAnalysisElement element = this;
		while (element != null && !(element instanceof AbstractAnalysisProvider)) {
			element = element.getOwner();
		}
		return (AbstractAnalysisProvider) element;
	}

	public int getParameterCount() {
		return parameters.size();
	}

	/**
	 * @return the number of parameters a user can edit, those with a label
	 */
	public int getVisibleParameterCount() {
		int count = 0;
		for (AnalysisParameter parameter : parameters) {
			if (parameter.getLabel() != null) {
				count++;
			}
		}
		return count;
	}

	/**
	 * @return the parameters, a live list
	 */
	public List<AnalysisParameter> getParameterList() {
		return parameters;
	}

	/**
	 * @param name a parameter name
	 * @return the parameter, or null
	 */
	public AnalysisParameter getParameter(String name) {
		for (AnalysisParameter parameter : parameters) {
			if (parameter.getName().equals(name)) {
				return parameter;
			}
		}
		return null;
	}

	public List<RuleDetailProvider> getDetailProviders() {
		return detailProviders;
	}
}
