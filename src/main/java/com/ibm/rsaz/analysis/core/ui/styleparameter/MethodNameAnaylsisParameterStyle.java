package com.ibm.rsaz.analysis.core.ui.styleparameter;

import org.eclipse.jdt.core.IMethod;

/**
 * Represents an AnalysisParameterStyle whose value is a method name.
 * If selected from a dialog, this style will be set to the
 * fully qualified path of the method selected.
 */
public class MethodNameAnaylsisParameterStyle extends MethodAnaylsisParameterStyle {
	
	/**
	 * @see com.ibm.rsaz.analysis.core.ui.styleparameter.MethodAnaylsisParameterStyle#getFormattedMethodString(org.eclipse.jdt.core.IMethod)
	 */
	public String getFormattedMethodString(IMethod method) {
		// Method foo in com.example.Util gives "com.example.Util.foo". Parameter types are
		// dropped, so all overloads give the same string.
		StringBuffer sb = new StringBuffer();
		sb.append(method.getDeclaringType().getFullyQualifiedName());
		sb.append(".");
		sb.append(method.getElementName());
		return sb.toString();
	}
}
