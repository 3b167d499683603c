/*
 * Supplies the text and icon for each node in a JFace tree of analysis elements. Any other object
 * gets the base LabelProvider's default. A rule shows its label with parameters and any other
 * element its plain label. Icons are looked up through AnalysisUIPlugin from the element's own
 * plugin id and icon name.
 */
package com.ibm.rsaz.analysis.core.ui.internal.preferences.customrules.provider;

import com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;
import com.ibm.rsaz.analysis.core.ui.AnalysisUIPlugin;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Category label provider
 * 
 */
public class CustomCategoryContentLabelProvider extends LabelProvider implements ILabelProvider 
{
	/**
	 * get the text
	 */
	public String getText(Object obj) 
	{
		String text;
		
		// Because the rule test comes first, a rule that is also an AbstractAnalysisElement gets
		// its parameterized label, not its plain one.
		if (obj instanceof AbstractAnalysisRule)
		{
			AbstractAnalysisRule rule = (AbstractAnalysisRule)obj;
			text = rule.getLabelWithParameters();
		}
		else if (obj instanceof AbstractAnalysisElement)
		{
	    	text = ((AbstractAnalysisElement)obj).getLabel();
	    }
		else
			text = super.getText(obj);
		
		return text;
	}

	/**
	 * get the image for the object
	 */
	public Image getImage(Object obj) 
	{
    	Image image;
    	
		if (obj instanceof AbstractAnalysisElement)
		{
			// The plugin id and icon name together let each element carry an icon from the plugin
			// that defines it.
			image = AnalysisUIPlugin.getImage(((AbstractAnalysisElement)obj).getPluginId(), ((AbstractAnalysisElement)obj).getIconName());
		}
		else
			image = super.getImage(obj);
		
		return image;
	}
}
