/*
 * A compare-tree leaf whose content is read in full from a stream when the node is built and then
 * served from memory, so the compare framework can reopen it as often as it needs. Name, type,
 * image and matching key live in an RSARCompareNodeDetails holder, and equality and hash use only
 * the matching key.
 */
package com.ibm.rsaz.analysis.core.ui.intenral.compare;

import com.ibm.rsaz.analysis.core.logging.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.compare.BufferedContent;
import org.eclipse.compare.ITypedElement;
import org.eclipse.compare.structuremergeviewer.IStructureComparator;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.graphics.Image;

public class InputStreamNode extends BufferedContent implements IStructureComparator, ITypedElement{

	private RSARCompareNodeDetails details = null;
	private byte[] data = null;

	private Object getMatchingKey() {
		return details.getMatchingKey();
	}

	/**
	 * Two nodes with equal matching keys are equal whatever their content, so left and right nodes
	 * sharing a key count as the same element; a null key throws here and in hashCode.
	 */
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		} else if (o instanceof InputStreamNode) {
			return ((InputStreamNode) o).getMatchingKey()
					.equals(this.getMatchingKey());
		} else {
			return super.equals(o);
		}
	}

	public int hashCode() {
		return getMatchingKey().hashCode();
	}

	public InputStreamNode(InputStream _stream, String _name, String _type,
			Object matchingKey, Image _image) {
		super();
		details = new RSARCompareNodeDetails(_name, _type, matchingKey, _image);
		try {
			// On a read failure the node keeps empty content and logs the error, so the
			// constructor never throws for IO; the stream is not closed here.
			data = _stream.readAllBytes();
		} catch (IOException e) {
			data = new byte[0];
			Log.severe(e.getLocalizedMessage(), e);
		}
	}

	@Override
	protected InputStream createStream() throws CoreException {
		// Each call returns a fresh stream over the same bytes.
		return new ByteArrayInputStream(data);
	}

	/**
	 * Check Children
	 */
	public Object[] getChildren() {
		return details.getChildren();
	}

	public Image getImage() {
		return details.getImage();
	}

	public String getName() {
		return details.getName();
	}

	public String getType() {
		return details.getType();
	}
}
