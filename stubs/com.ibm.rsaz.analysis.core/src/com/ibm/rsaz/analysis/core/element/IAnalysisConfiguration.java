// Stand-in for the core plug-in com.ibm.rsaz.analysis.core, which no registry serves: a small working replacement.
package com.ibm.rsaz.analysis.core.element;

/**
 * A saved choice of elements and parameter values.
 */
public interface IAnalysisConfiguration {

	/**
	 * @param element an element of the tree
	 * @return whether it is chosen
	 */
	boolean isSelected(AbstractAnalysisElement element);

	/**
	 * @param key an attribute, such as <code>id.variable.name</code>
	 * @param defaultValue the value when the attribute is missing
	 * @return its value
	 */
	String getAttribute(String key, String defaultValue);
}
