// Stand-in for the core plug-in com.ibm.rsaz.analysis.core, which no registry serves: a small working replacement.
package com.ibm.rsaz.analysis.core.result;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * A result on a workspace resource, shown by a problem marker.
 */
public abstract class ResourceAnalysisResult extends AbstractAnalysisResult {

	private final IResource resource;
	private IMarker marker;

	/**
	 * @param resource the resource of the result
	 */
	protected ResourceAnalysisResult(IResource resource) {
		this.resource = resource;
	}

	public IResource getResource() {
		return resource;
	}

	/**
	 * @return the marker of the result, or null
	 */
	public IMarker getMarker() {
		return marker;
	}

	protected void setMarker(IMarker marker) {
		this.marker = marker;
	}

	/**
	 * Also sets the marker's <code>isVisible</code> attribute; a result that is no longer visible (fixed) loses its
	 * marker, which is deleted.
	 */
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		try {
			if (marker != null && !visible) {
				marker.delete();
			} else if (marker != null && marker.exists()) {
				marker.setAttribute("isVisible", visible); //$NON-NLS-1$
			}
		} catch (CoreException e) {
			// the marker went with its resource
		}
	}
}
