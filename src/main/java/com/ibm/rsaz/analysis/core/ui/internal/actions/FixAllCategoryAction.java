package com.ibm.rsaz.analysis.core.ui.internal.actions;

import com.ibm.rsaz.analysis.core.CoreMessages;
import com.ibm.rsaz.analysis.core.category.AbstractAnalysisCategory;
import com.ibm.rsaz.analysis.core.category.DefaultAnalysisCategory;
import com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement;
import com.ibm.rsaz.analysis.core.element.AbstractLightWeightAnalysisElement;
import com.ibm.rsaz.analysis.core.element.AnalysisParameter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.history.AnalysisHistoryElement;
import com.ibm.rsaz.analysis.core.logging.Log;
import com.ibm.rsaz.analysis.core.quickfix.IAnalysisQuickFix;
import com.ibm.rsaz.analysis.core.result.AbstractAnalysisResult;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;
import com.ibm.rsaz.analysis.core.ui.AnalysisUIPlugin;
import com.ibm.rsaz.analysis.core.ui.UIMessages;
import com.ibm.rsaz.analysis.core.ui.actions.AbstractResultAction;

import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;

/**
 * Applies each rule's Fix All quick fix across all rules of the category that owns the selected
 * element, including nested categories.
 */
public class FixAllCategoryAction extends AbstractResultAction {

	public FixAllCategoryAction() {
		super.setText(UIMessages.action_quickfix_all_category);
		super.setImageDescriptor(AnalysisUIPlugin.getImageDescriptor(UIMessages.action_quickfix_icon));
	}
	
	/**
	 * Runs a job that applies the Fix All quick fix to the visible results
	 * of every rule under the category of the selected element
	 */
    public void run() {        
        IStructuredSelection selection = (IStructuredSelection)getSelection();
        // Only the first selected element is used.
        final Object obj = selection.getFirstElement();
        
        if (obj instanceof AnalysisHistoryElement || obj instanceof AbstractAnalysisResult) {
            Job job = new Job(UIMessages.action_quickfix_all_message)
            {
                protected IStatus run(IProgressMonitor monitor) 
                {
                    try {
                        
                        AnalysisHistory history = getHistory();
                        if (obj instanceof AnalysisHistoryElement) {
                            // This action is run from a menu inside the results view
                            AnalysisHistoryElement ahe = (AnalysisHistoryElement) obj;
                            AbstractLightWeightAnalysisElement element = history.getAnalysisElement(ahe);
                            // A selected rule is widened to its owning category. If the owner is
                            // not a category, the element passes through unchanged and
                            // processElementAsCategory does nothing with it.
                            if (element instanceof AbstractAnalysisRule) {
                            	AbstractAnalysisRule aRule = (AbstractAnalysisRule) element;
                            	AbstractAnalysisElement catElement = aRule.getOwner();
                            	if (catElement instanceof AbstractAnalysisCategory)
                            		element = catElement;
                            }
                            processElementAsCategory(monitor, history, element);
                        } else if (obj instanceof AbstractAnalysisResult) {
                        	 // This action is run from an action inside the results view
                            // and the user selected an individual result	
                    	    AbstractAnalysisResult ruleResult = (AbstractAnalysisResult) obj;
                    	    AbstractAnalysisElement ruleElement = ruleResult.getOwner();                    	    
                    	    if (ruleElement instanceof AbstractAnalysisRule) {
                    	    	AbstractAnalysisRule aRule = (AbstractAnalysisRule) ruleElement;
                    	    	AbstractAnalysisElement categoryElement = aRule.getOwner();
                                // Results whose rule has no category owner are left untouched.
                                if (categoryElement instanceof AbstractAnalysisCategory) {                                	
                                	processElementAsCategory(monitor, history,  categoryElement);
                                }
                    	    }                    	    
                        }
                        monitor.done();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.severe(CoreMessages.bind(CoreMessages.execute_analyzeProvider_failure, "Testing"), e); //$NON-NLS-1$
                    } catch(Throwable e) {
                        e.printStackTrace();
                        Log.severe(CoreMessages.bind(CoreMessages.execute_analyzeProvider_failure, "Testing"), e); //$NON-NLS-1$
                    }
                    return Status.OK_STATUS;
                }
            };
            job.setUser(true);
            job.schedule();
        }
    }	

    /**
     * For a category, this action is enabled if any rule under it can fix all
     * and has results in the history. For a rule or a result, the owning
     * category must also have Fix All (QuickfixAll) enabled.
     */
	public void enableForAnalysisElement(AbstractLightWeightAnalysisElement element) {
		// 2 = category element
		if (element.getElementType() == 2) {
			AbstractAnalysisCategory cat = (AbstractAnalysisCategory) element;			
			// For a category itself, the category's own Fix All flag is not checked, only its
			// rules.
			super.setEnabled(isFixAllForAnyRuleEnabled(cat));
		} else if (element instanceof AbstractAnalysisRule) {
    	    AbstractAnalysisElement categoryElement = element.getOwner();
    	    // A rule needs both its category's Fix All flag and some fixable rule with recorded
    	    // results in that category.
    	    super.setEnabled((isFixAllCategoryEnabled(categoryElement) && isFixAllForAnyRuleEnabled(categoryElement)));
		} else if (element instanceof AbstractAnalysisResult) {			
			AbstractAnalysisElement ruleElement = element.getOwner();
			// If a result's owner is not a rule, enablement keeps whatever state the previous
			// selection left.
			if (ruleElement != null && ruleElement instanceof AbstractAnalysisRule) {
				AbstractAnalysisElement categoryElement = ruleElement.getOwner();
				super.setEnabled((isFixAllCategoryEnabled(categoryElement) && isFixAllForAnyRuleEnabled(categoryElement)));
			}				
		}
	}
	
	/**
	 * Check if FixAll (QuickfixAll) for the category is enabled or not. 
	 * @param categoryElement
	 * @return whether the element is a category with Fix All enabled
	 */
	private boolean isFixAllCategoryEnabled(AbstractAnalysisElement categoryElement) {
		boolean retValue = false;
		if (categoryElement != null && categoryElement instanceof AbstractAnalysisCategory) {
			AbstractAnalysisCategory category = (AbstractAnalysisCategory) categoryElement;			
			if(category.isQuickfixAllEnabled())
				retValue = true;
		}
		return retValue;
	}
	
	/**
	 * Check if any of the rules under the Category is FIX-ALL enabled   
	 * and the analysis result is available from the history	 	  
	 * @param categoryElement
	 * @return whether such a rule exists
	 */	
	private boolean isFixAllForAnyRuleEnabled(AbstractAnalysisElement categoryElement) {		
		boolean retValue = false;
		if (categoryElement != null && categoryElement instanceof AbstractAnalysisCategory) {
			AbstractAnalysisCategory category = (AbstractAnalysisCategory) categoryElement;
			List<AbstractAnalysisElement> ruleElements = category.getOwnedElements();
			if(ruleElements != null) {
				// The scan stops as soon as retValue becomes true, which can happen through a
				// nested category.
				for (int i=0; i < ruleElements.size() && !retValue; i++) {
					AbstractAnalysisElement aRuleElement = ruleElements.get(i);	
					if (aRuleElement instanceof AbstractAnalysisRule) {	
						AbstractAnalysisRule aRule = (AbstractAnalysisRule) aRuleElement;
						if (aRule.canQuickFixAll()) {
							Collection<AbstractAnalysisResult> ruleResults = super.getHistory().getResults(aRule);
				            // A fixable rule with no recorded results does not count.
				            if (ruleResults != null && ruleResults.size() > 0)
				            	return true;
						}
					} else if (aRuleElement instanceof AbstractAnalysisCategory) {
						// Nested category under this category, so check the same
						retValue = isFixAllForAnyRuleEnabled(aRuleElement); 
					}
				}				
			}	          
		}
		return retValue;
	}	
	
	/**
	 * Take the Category element as input and fix the results of all the RULES under it,
	 * descending into nested categories.
	 * @param monitor
	 * @param history
	 * @param element
	 */
    private void processElementAsCategory(IProgressMonitor monitor,
							                AnalysisHistory history,
							                AbstractLightWeightAnalysisElement element )
	{
    	int elementsUnderCategoryCount = 0;
    	// Only DefaultAnalysisCategory is processed; any other element type is ignored.
    	if (element instanceof DefaultAnalysisCategory) {
			AbstractAnalysisCategory aCategory = (AbstractAnalysisCategory)element;
		    List<AbstractAnalysisElement> elementsUnderCategoryList  = aCategory.getOwnedElements();
		    // Counts direct children plus their owned elements. For example, 2 rules owning
		    // nothing and a nested category of 3 rules give 3 + 3 = 6, but only direct rules call
		    // worked(1).
		    elementsUnderCategoryCount = countAllElementsUnderACategory(elementsUnderCategoryList);
		    if(elementsUnderCategoryList != null) {
		    	if (monitor != null)
	    			monitor.beginTask(UIMessages.action_quickfix_all_message, elementsUnderCategoryCount);
	    		for (AbstractAnalysisElement anElement : elementsUnderCategoryList) {
	    			if(anElement instanceof AbstractAnalysisRule ) {
	    				AbstractAnalysisRule rule = (AbstractAnalysisRule)anElement;
	    				Collection<AbstractAnalysisResult> results = history.getResults(rule);
	    				processResults(monitor, rule, results);
	    				if (monitor != null)
	    					monitor.worked(1);
	    			} else if(anElement instanceof DefaultAnalysisCategory) {
	    				// Nested category under this category, so process the same
	    				processElementAsCategory(null, history, anElement); 
	    			}
	    		}	    	    
		    }
		}		
	}
    
    /**
     * Count the elements under the CATEGORY plus the elements
     * owned by each of them
     * @param elementsUnderCategoryList
     * @return the element count
     */
    private int countAllElementsUnderACategory(List<AbstractAnalysisElement> elementsUnderCategoryList) {
    	// Only two levels are counted. Elements below the children's children are not included.
    	int retValue = 0;    	
    	if(elementsUnderCategoryList != null) {
    		retValue = elementsUnderCategoryList.size();
    		for (AbstractAnalysisElement aRuleOrCat : elementsUnderCategoryList) {
				List<AbstractAnalysisElement> rulesOrCatList = aRuleOrCat.getOwnedElements();
				if(rulesOrCatList != null)
					retValue += rulesOrCatList.size();				
			}    		
    	}  		
    	return retValue;
    }      
    
  //Loop through Results call rule.getQuickFix(id).quickfix(result) 
    private void processResults(IProgressMonitor monitor,
            					 AbstractAnalysisRule rule,
            					 Collection<AbstractAnalysisResult> results) {    	
    	
    	// Rules without a QUICKFIXALL parameter are skipped.
    	final AnalysisParameter param = rule.getParameter("QUICKFIXALL"); //$NON-NLS-1$
    	if (param != null) {
    		String paramValue = param.getValue();
    		for (final AbstractAnalysisResult result : results) {
				if (result.isVisible()) {
					// Same index lookup as in FixAllAction. The value is read once per rule, so
					// all of a rule's visible results get the same quick fix.
					String id = param.getComboValues().get(Integer.parseInt(paramValue));
					final IAnalysisQuickFix quickfix = rule.getQuickFix(id);
					// syncExec waits until the fix has run on the UI thread, so fixes apply one at
					// a time in result order.
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							quickfix.quickfix(result);
						}
					});
				}
    		}
    	}
    }    
}
