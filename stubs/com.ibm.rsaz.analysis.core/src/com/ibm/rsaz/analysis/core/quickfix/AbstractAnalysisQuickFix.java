// Stand-in for the core plug-in com.ibm.rsaz.analysis.core, which no registry serves: a small working replacement.
package com.ibm.rsaz.analysis.core.quickfix;

import java.io.InputStream;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;

/**
 * A quick fix contributed as <code>quickfix</code> of a rule (id, label, class). In preview mode it computes the
 * change without making it, and keeps the contents before and after as {@link StreamPair}s.
 */
public abstract class AbstractAnalysisQuickFix implements IAnalysisQuickFix, IExecutableExtension {

	private String label;
	private boolean previewMode;
	private final Set<StreamPair> streams = new LinkedHashSet<StreamPair>();

	/**
	 * The contents of one changed element, before (left) and after (right).
	 */
	public static class StreamPair {
		private final InputStream left;
		private final InputStream right;
		private final String label;
		private final String type;
		private final IAdaptable original;

		/**
		 * @param left the content before
		 * @param right the content after
		 * @param label the name shown
		 * @param type the content type, a file extension
		 * @param original the changed element, or null
		 */
		public StreamPair(InputStream left, InputStream right, String label, String type, IAdaptable original) {
			this.left = left;
			this.right = right;
			this.label = label;
			this.type = type;
			this.original = original;
		}

		public InputStream getLeft() {
			return left;
		}

		public InputStream getRight() {
			return right;
		}

		public String getLabel() {
			return label;
		}

		public String getType() {
			return type;
		}

		/**
		 * @return what matches the two sides
		 */
		public Object getMatchingKey() {
			return label;
		}

		public IAdaptable getOriginal() {
			return original;
		}
	}

	@Override
	public void setInitializationData(IConfigurationElement config, String propertyName, Object data) {
		label = config.getAttribute("label"); //$NON-NLS-1$
	}

	@Override
	public String getLabel() {
		return label;
	}

	/**
	 * @return whether this fix can show its change before making it
	 */
	public boolean supportsQuickFixPreview() {
		return false;
	}

	/**
	 * @param previewMode true: the next fixes only record their change
	 */
	public void setPreviewMode(boolean previewMode) {
		this.previewMode = previewMode;
		if (previewMode) {
			streams.clear();
		}
	}

	public boolean isPreviewMode() {
		return previewMode;
	}

	/**
	 * @return the changes recorded in preview mode
	 */
	public Set<StreamPair> getStreamsForPreview() {
		return streams;
	}
}
