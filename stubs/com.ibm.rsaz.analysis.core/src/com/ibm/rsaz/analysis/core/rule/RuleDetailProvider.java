// Stand-in for the core plug-in com.ibm.rsaz.analysis.core, which no registry serves: a small working replacement.
package com.ibm.rsaz.analysis.core.rule;

/**
 * Describes one detail tab of an element: which detail provider shows it, and its content.
 */
public class RuleDetailProvider {

	private final String providerId;
	private final String providerNamespace;
	private final String detailContentFile;
	private final String detailContent;

	/**
	 * @param providerId the id of the detail provider that shows it
	 * @param providerNamespace the bundle that holds the file
	 * @param detailContentFile the path of the file in that bundle, or null
	 * @param detailContent the content, shown when the file is missing
	 */
	public RuleDetailProvider(String providerId, String providerNamespace, String detailContentFile, String detailContent) {
		this.providerId = providerId;
		this.providerNamespace = providerNamespace;
		this.detailContentFile = detailContentFile;
		this.detailContent = detailContent == null ? "" : detailContent; //$NON-NLS-1$
	}

	public String getProviderId() {
		return providerId;
	}

	public String getProviderNamespace() {
		return providerNamespace;
	}

	public String getDetailContentFile() {
		return detailContentFile;
	}

	public String getDetailContent() {
		return detailContent;
	}
}
