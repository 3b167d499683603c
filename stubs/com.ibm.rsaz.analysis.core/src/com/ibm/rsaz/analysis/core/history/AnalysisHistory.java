// Stand-in for the core plug-in com.ibm.rsaz.analysis.core, which no registry serves: a small working replacement.
package com.ibm.rsaz.analysis.core.history;

import com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement;
import com.ibm.rsaz.analysis.core.result.AbstractAnalysisResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One analysis: the elements chosen, as a tree of {@link AnalysisHistoryElement}s, and the results of each rule.
 */
public class AnalysisHistory {

	private final String id;
	private final String label;
	private final long timestamp;
	private volatile boolean busy;
	private final List<AbstractAnalysisElement> selected = new ArrayList<AbstractAnalysisElement>();
	private final List<AnalysisHistoryElement> topElements = new ArrayList<AnalysisHistoryElement>();
	private final Map<AbstractAnalysisElement, List<AbstractAnalysisResult>> results = new HashMap<AbstractAnalysisElement, List<AbstractAnalysisResult>>();
	private final Map<AbstractAnalysisElement, Long> executionTimes = new HashMap<AbstractAnalysisElement, Long>();
	private final Map<String, String> providerProperties = new HashMap<String, String>();

	/**
	 * The result and time counts of a history or of a node.
	 */
	public static class AnalysisHistoryResultTracker {
		private int resultCount;
		private int invisibleResultCount;
		private long executionTime;

		/**
		 * @return the number of visible results
		 */
		public int getResultCount() {
			return resultCount;
		}

		public int getInvisibleResultCount() {
			return invisibleResultCount;
		}

		/**
		 * @return the time the rules took, in milliseconds
		 */
		public long getExecutionTime() {
			return executionTime;
		}
	}

	/**
	 * @param id the unique id
	 * @param label the label
	 * @param timestamp when the analysis ran, in milliseconds
	 */
	public AnalysisHistory(String id, String label, long timestamp) {
		this.id = id;
		this.label = label;
		this.timestamp = timestamp;
	}

	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * @return whether its analysis is running
	 */
	public boolean isBusy() {
		return busy;
	}

	public void setBusy(boolean busy) {
		this.busy = busy;
	}

	/**
	 * @return the elements chosen for this analysis: providers, categories and rules
	 */
	public List<AbstractAnalysisElement> getSelectAnalysisElements() {
		return selected;
	}

	synchronized void addHistoryElement(AnalysisHistoryElement parent, AnalysisHistoryElement node) {
		selected.add(node.getElement());
		(parent == null ? topElements : parent.getOwnedMembers()).add(node);
	}

	/**
	 * @param provider a provider
	 * @return its node in this history, or null
	 */
	public AnalysisHistoryElement getHistoryElement(AbstractAnalysisElement provider) {
		for (AnalysisHistoryElement node : topElements) {
			if (node.getElement() == provider) {
				return node;
			}
		}
		return null;
	}

	/**
	 * @param node a node of this history
	 * @return the element it stands for
	 */
	public AbstractAnalysisElement getAnalysisElement(AnalysisHistoryElement node) {
		return node.getElement();
	}

	/**
	 * @param rule a rule
	 * @return its results in this history, never null
	 */
	public synchronized List<AbstractAnalysisResult> getResults(AbstractAnalysisElement rule) {
		List<AbstractAnalysisResult> list = results.get(rule);
		return list == null ? Collections.<AbstractAnalysisResult> emptyList() : list;
	}

	/**
	 * Adds a result, under the rule that owns it.
	 * @param result the result
	 */
	public synchronized void addResult(AbstractAnalysisResult result) {
		results.computeIfAbsent(result.getOwner(), k -> new CopyOnWriteArrayList<AbstractAnalysisResult>()).add(result);
	}

	/**
	 * @param rule a rule
	 * @param milliseconds the time it took
	 */
	public void setExecutionTime(AbstractAnalysisElement rule, long milliseconds) {
		executionTimes.put(rule, Long.valueOf(milliseconds));
	}

	/**
	 * @return the counts of the whole history
	 */
	public AnalysisHistoryResultTracker countHistoryResults() {
		AnalysisHistoryResultTracker tracker = new AnalysisHistoryResultTracker();
		for (AnalysisHistoryElement node : topElements) {
			count(node, tracker);
		}
		return tracker;
	}

	/**
	 * @param node a node of this history
	 * @return the counts of its subtree
	 */
	public AnalysisHistoryResultTracker countHistoryResults(AnalysisHistoryElement node) {
		AnalysisHistoryResultTracker tracker = new AnalysisHistoryResultTracker();
		count(node, tracker);
		return tracker;
	}

	private void count(AnalysisHistoryElement node, AnalysisHistoryResultTracker tracker) {
		AbstractAnalysisElement element = node.getElement();
		// 3 = rule
		if (element.getElementType() == 3) {
			for (AbstractAnalysisResult result : getResults(element)) {
				if (result.isVisible()) {
					tracker.resultCount++;
				} else {
					tracker.invisibleResultCount++;
				}
			}
			Long time = executionTimes.get(element);
			tracker.executionTime += time == null ? 0 : time.longValue();
		}
		for (AnalysisHistoryElement child : node.getOwnedMembers()) {
			count(child, tracker);
		}
	}

	/**
	 * @return the properties of this history, such as the export directory
	 */
	public Map<String, String> getProviderPropertyHash() {
		return providerProperties;
	}

	/**
	 * @return all results of this history
	 */
	public synchronized Collection<AbstractAnalysisResult> getAllResults() {
		List<AbstractAnalysisResult> all = new ArrayList<AbstractAnalysisResult>();
		for (List<AbstractAnalysisResult> list : results.values()) {
			all.addAll(list);
		}
		return all;
	}
}
