/*
 * Labels rule templates with their simple label, or with the full label when the simple one is
 * null or empty; any other object gets the default text. Every node, template or not, gets the
 * same rule icon from the core plugin.
 */
package com.ibm.rsaz.analysis.core.ui.internal.preferences.customrules.provider;

import com.ibm.rsaz.analysis.core.AnalysisCorePlugin;
import com.ibm.rsaz.analysis.core.template.RuleTemplate;
import com.ibm.rsaz.analysis.core.ui.AnalysisUIPlugin;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * RuleTemplate label and image provider
 * 
 */
public class CustomTemplateContentLabelProvider extends LabelProvider implements ILabelProvider
{
	/**
	 * get the text
	 */
	public String getText(Object obj) 
	{
		String text;
		if (obj instanceof RuleTemplate)
		{
			RuleTemplate template = (RuleTemplate)obj;
			text = template.getSimpleLabel();
			// For example, a simple label of "" falls through to getLabel().
			if (text == null || text.length() == 0)
				text = template.getLabel();
		}
		else
			text = super.getText(obj);
		
		return text;
	}

	/**
	 * get the image
	 */
	public Image getImage(Object obj) 
	{
		// There is no type check here, so every node gets this icon.
		return AnalysisUIPlugin.getImage(AnalysisCorePlugin.getPluginId(), "icons/analysisrule_obj.gif"); //$NON-NLS-1$
	}
}
