package com.ibm.rsaz.analysis.core.ui.views;

import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.provider.AbstractAnalysisProvider;

/**
 * One selectable presentation in a ResultTab; every registered instance is disposed when the tab
 * is torn down, not only the displayed one.
 */
public abstract class AbstractAnalysisResultView {
	/**
	 * Creates the view's composite
	 * @param frameView 
	 * @param parent
	 * @param history 
	 * @param provider
	 */
	public abstract void createComposite(ResultsFrameView frameView, ResultTab parent, AnalysisHistory history, AbstractAnalysisProvider provider);
	public abstract void dispose();
}
