package com.ibm.rsaz.analysis.core.ui.styleparameter;

import com.ibm.rsaz.analysis.core.logging.Log;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * Responsible for processing the "analysisParameterStyle" extension point
 * to allow for third party AbstractAnalysisParameterStyles to be created.
 */
public class AnalysisParameterStyleManager {
	/**
	 * Each contribution element supplies an "id" attribute and a "class" attribute naming the
	 * style implementation.
	 */
	private static final String PARAMETER_STYLE = "com.ibm.rsaz.analysis.core.ui.analysisParameterStyle";
	
	private static final String PLUGIN_PROP_CLASS = "class";
	private static final String PLUGIN_PROP_ID = "id";
	
	/**
	 * Searches through the extension point for styles that match the given
	 * style id and returns an instance of the style found.
	 * @param id	The intended style's id
	 * @return		An instance of the AbstractAnalysisParameterStyle specified
	 * 				by the id supplied, or null if one isn't found.
	 */
	public static AbstractAnalysisParameterStyle getAnalysisParameterStyle(String id) {
		IExtensionRegistry reg = Platform.getExtensionRegistry();
		IExtensionPoint extp = reg.getExtensionPoint(PARAMETER_STYLE);
		IExtension[] extensions = extp.getExtensions();

		// The first element whose id matches wins. A new instance is created on every call, so
		// callers never share a style. A CoreException in one extension is logged, and the search
		// moves on to the next extension.
		for (int iCtr = 0; iCtr < extensions.length; iCtr++) {
			try {
				IConfigurationElement[] elements = extensions[iCtr].getConfigurationElements();
				for (int jCtr = 0; jCtr < elements.length; jCtr++) {
					String styleId = elements[jCtr].getAttribute(PLUGIN_PROP_ID);
					if(styleId.equals(id)) {
						AbstractAnalysisParameterStyle style = (AbstractAnalysisParameterStyle) elements[jCtr].createExecutableExtension(PLUGIN_PROP_CLASS);
						// Fresh instance, so this write-once id always takes effect.
						style.setId(id);
						return style;
					}
				}
			} catch (CoreException e) {
				Log.severe(e.getLocalizedMessage(), e);
			}
		}
		//no style found with certain id
		return null;
	}
}
