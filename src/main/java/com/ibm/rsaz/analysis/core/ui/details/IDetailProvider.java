package com.ibm.rsaz.analysis.core.ui.details;

import com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement;
import com.ibm.rsaz.analysis.core.rule.RuleDetailProvider;

import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.swt.widgets.Composite;

/**
 * Provides the detailed resolution and additional documentation for a rule.
 * The interface defines the expected behaviour implemented in order to get
 * more information from an analysis result and to resolve the underlying issue.
 */
public interface IDetailProvider extends IExecutableExtension  {
	
	/**
	 * Initialize details to be shown in RSA Analysis view in the details section
	 * 
	 * @param parent The parent <code>Composite</code> on which the Details widgets are populated. 
	 */
    public void initializeDetails (Composite parent);	
	
	/**
	 * (De)populate provider details to be shown in RSA Analysis view in the details section
	 * 
	 * @param provider The <code>RuleDetailProvider</code> to be processed for details
	 * @param element The <code>AbstractAnalysisElement</code> to be processed for details
	 * @return <code>Composite</code> details to be shown in RSA Analysis view in the details section
	 */
	public Composite createDetails(RuleDetailProvider provider, AbstractAnalysisElement element);
	
	/**
	 * Get the details content share of the RSA Analysis view. 
	 * 
	 * @return <code>Composite</code> for the details share of RSA Analysis view or <code>null</code>
	 *         when no details are defined.
	 */
	public Composite getComposite();
	
	/**
	 * Notification of ok button pressed under the details section in the RSA Analysis view. This is to
	 * let the details provider to handle behaviour to persist details before being reused from rule details
     * to another.
	 */
	public void okPressed();
}
