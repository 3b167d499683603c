// Stand-in for the core plug-in com.ibm.rsaz.analysis.core, which no registry serves: a small working replacement.
package com.ibm.rsaz.analysis.core.result;

import com.ibm.rsaz.analysis.core.CoreMessages;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.osgi.util.NLS;

/**
 * A result at a place in a file: its line, and the offset and length of the text found.
 */
public class BasicCodeReviewResult extends ResourceAnalysisResult {

	private final int lineNumber;
	private final int start;
	private final int length;

	/**
	 * @param rule the rule that found it
	 * @param resource the file
	 * @param lineNumber the line, from 1
	 * @param start the offset in the file
	 * @param length the length of the text found
	 */
	public BasicCodeReviewResult(AbstractAnalysisRule rule, IResource resource, int lineNumber, int start, int length) {
		super(resource);
		setOwner(rule);
		this.lineNumber = lineNumber;
		this.start = start;
		this.length = length;
	}

	/**
	 * Makes the problem marker of this result, of the type of the rule's severity.
	 * @param history the analysis that found it
	 * @throws CoreException when the resource does not exist
	 */
	public void createMarker(AnalysisHistory history) throws CoreException {
		AbstractAnalysisRule rule = (AbstractAnalysisRule) getOwner();
		int[] severities = { IMarker.SEVERITY_INFO, IMarker.SEVERITY_WARNING, IMarker.SEVERITY_ERROR };
		Map<String, Object> attributes = new HashMap<String, Object>();
		attributes.put(IMarker.MESSAGE, rule.getLabelWithParameters());
		attributes.put(IMarker.LINE_NUMBER, lineNumber);
		attributes.put(IMarker.CHAR_START, start);
		attributes.put(IMarker.CHAR_END, start + length);
		attributes.put(IMarker.SEVERITY, severities[Math.min(rule.getSeverity(), 2)]);
		attributes.put("analysisRule", rule.getId()); //$NON-NLS-1$
		attributes.put("historyId", history.getId()); //$NON-NLS-1$
		attributes.put("isVisible", isVisible()); //$NON-NLS-1$
		attributes.put("ruleQuickfixes", rule.getQuickFixCount()); //$NON-NLS-1$
		setMarker(getResource().createMarker(rule.getMarkerType(), attributes));
	}

	@Override
	public String getLabel() {
		return NLS.bind(CoreMessages.result_label, getResourceName(), Integer.valueOf(lineNumber));
	}

	public String getResourceName() {
		return getResource().getName();
	}

	public int getLineNumber() {
		return lineNumber;
	}

	/**
	 * @return the offset in the file: while the marker exists, its start, which follows the edits of the file
	 */
	public int getStart() {
		return getMarker() != null ? getMarker().getAttribute(IMarker.CHAR_START, start) : start;
	}

	public int getLength() {
		return length;
	}
}
