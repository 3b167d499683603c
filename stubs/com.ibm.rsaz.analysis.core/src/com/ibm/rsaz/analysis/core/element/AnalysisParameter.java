// Stand-in for the core plug-in com.ibm.rsaz.analysis.core, which no registry serves: a small working replacement.
package com.ibm.rsaz.analysis.core.element;

import com.ibm.rsaz.analysis.core.AnalysisConstants;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * A named, typed parameter of an element. Its value is a string; numbers are stored in the American format.
 */
public class AnalysisParameter {

	private static final String TYPE_STRING = "string"; //$NON-NLS-1$
	private static final String TYPE_INTEGER = "integer"; //$NON-NLS-1$
	private static final String TYPE_FLOAT = "float"; //$NON-NLS-1$

	private String name;
	private String label;
	private String value = ""; //$NON-NLS-1$
	private String type = TYPE_STRING;
	private String style;
	private String description = ""; //$NON-NLS-1$
	private boolean nullAllowed = true;
	private List<String> comboValues = new ArrayList<String>();

	public AnalysisParameter() {
	}

	/**
	 * Reads a <code>parameter</code> element of plugin.xml: name, label, type, style, value, description,
	 * nullAllowed and <code>comboValue</code> children.
	 * @param config the element
	 */
	public AnalysisParameter(IConfigurationElement config) {
		name = config.getAttribute("name"); //$NON-NLS-1$
		label = config.getAttribute("label"); //$NON-NLS-1$
		style = config.getAttribute("style"); //$NON-NLS-1$
		setType(config.getAttribute("type")); //$NON-NLS-1$
		setValue(config.getAttribute("value")); //$NON-NLS-1$
		setDescription(config.getAttribute("description")); //$NON-NLS-1$
		nullAllowed = !"false".equals(config.getAttribute("nullAllowed")); //$NON-NLS-1$ //$NON-NLS-2$
		for (IConfigurationElement combo : config.getChildren("comboValue")) { //$NON-NLS-1$
			comboValues.add(combo.getAttribute("label")); //$NON-NLS-1$
		}
	}

	/**
	 * @return the type of plain text parameters
	 */
	public static String getTypeString() {
		return TYPE_STRING;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value == null ? "" : value; //$NON-NLS-1$
	}

	/**
	 * @return the value as the current locale shows it
	 */
	public String getLocalizedValue() {
		if ((isIntegerType() || isFloatType()) && value.length() > 0) {
			try {
				return AnalysisConstants.LOCALIZED_FORMAT.format(AnalysisConstants.AMERICAN_FORMAT.parse(value));
			} catch (ParseException e) {
				// not a number: shown as it is
			}
		}
		return value;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description == null ? "" : description; //$NON-NLS-1$
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public void setType(String type) {
		this.type = type == null ? TYPE_STRING : type;
	}

	public boolean isIntegerType() {
		return TYPE_INTEGER.equals(type);
	}

	public boolean isFloatType() {
		return TYPE_FLOAT.equals(type);
	}

	public boolean isNullAllowed() {
		return nullAllowed;
	}

	public List<String> getComboValues() {
		return comboValues;
	}

	public void addComboValue(String comboValue) {
		comboValues.add(comboValue);
	}
}
