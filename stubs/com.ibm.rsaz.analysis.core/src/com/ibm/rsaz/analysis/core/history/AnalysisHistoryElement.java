// Stand-in for the core plug-in com.ibm.rsaz.analysis.core, which no registry serves: a small working replacement.
package com.ibm.rsaz.analysis.core.history;

import com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement;
import com.ibm.rsaz.analysis.core.element.AnalysisParameter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A node of a history's tree: one element chosen for the analysis.
 */
public class AnalysisHistoryElement {

	private final AnalysisHistory history;
	private final AbstractAnalysisElement element;
	private final List<AnalysisHistoryElement> ownedMembers = new ArrayList<AnalysisHistoryElement>();

	/**
	 * Makes the node and registers it: the element becomes chosen in the history, and the node a child of its parent.
	 * @param history the history
	 * @param parent the parent node, null for a provider
	 * @param element the element chosen
	 */
	public AnalysisHistoryElement(AnalysisHistory history, AnalysisHistoryElement parent, AbstractAnalysisElement element) {
		this.history = history;
		this.element = element;
		history.addHistoryElement(parent, this);
	}

	public AnalysisHistory getHistory() {
		return history;
	}

	/**
	 * @return the element this node stands for
	 */
	public AbstractAnalysisElement getElement() {
		return element;
	}

	/**
	 * @return the child nodes
	 */
	public List<AnalysisHistoryElement> getOwnedMembers() {
		return ownedMembers;
	}

	/**
	 * Takes the parameter values used by this analysis; the stand-in keeps none, as the views show the rules' values.
	 * @param parameters the parameters of the element
	 */
	public void setAnalysisVariables(Collection<AnalysisParameter> parameters) {
	}
}
