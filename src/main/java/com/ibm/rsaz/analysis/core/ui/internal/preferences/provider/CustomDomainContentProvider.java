/*
 * Builds a tree of providers, categories and rules that keeps only the paths ending in a custom
 * rule. At the root, a provider is shown when it has at least one rule template and a custom rule
 * somewhere in its tree. Below that, a category (type 2) is shown when its subtree holds a custom
 * rule, and a rule (type 3) is shown when it is custom itself. The recursive hasCustomRules makes
 * the subtree check, and propertyChange refreshes the viewer stored by inputChanged.
 */
package com.ibm.rsaz.analysis.core.ui.internal.preferences.provider;

import com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement;
import com.ibm.rsaz.analysis.core.manager.AnalysisProviderManager;
import com.ibm.rsaz.analysis.core.provider.AbstractAnalysisProvider;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;
import com.ibm.rsaz.analysis.core.template.RuleTemplate;
import com.ibm.rsaz.analysis.core.ui.model.ProviderModel;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;

/**
 * Filtering content provider that filters out categories
 * and rules in the tree that aren't custom
 * 
 */
public class CustomDomainContentProvider implements ITreeContentProvider, IPropertyChangeListener 
{
	// viewer
	private TreeViewer viewer;

	
	/**
	 * inputChanged
	 */
	public void inputChanged(Viewer v, Object oldInput, Object newInput) 
	{
	    // The cast limits this provider to a TreeViewer; any other Viewer throws
	    // ClassCastException.
	    viewer = (TreeViewer)v;
	}
	  
	/** 
	 * dispose
	 */
	public void dispose() 
	{
	}

	/**
	 * getElements for parent
	 * If parent is a ProviderModel then get children,
	 * otherwise return an empty array.
	 */
	public Object[] getElements(Object parent) 
	{
		Object[] elements;		
		
		if (parent instanceof ProviderModel)
		{
			elements = getChildren(parent);
		}
		else
			elements = new Object[0];

		return elements;
  }

	/**
	 * Get the suitable children
	 */
	public Object[] getChildren(Object parentElement) 
	{
		Object[] elements;
		
		if (parentElement instanceof ProviderModel)
		{
			// Precondition: the model root must be an AnalysisProviderManager, and each owned
			// element must be an AbstractAnalysisProvider, or the casts throw.
			AnalysisProviderManager root = (AnalysisProviderManager)((ProviderModel)parentElement).getRoot();
			
			List<AbstractAnalysisElement> l = root.getOwnedElements();
			
			if (l != null)
			{
				List<AbstractAnalysisElement> addList = new ArrayList<AbstractAnalysisElement>(10);
				
				for (AbstractAnalysisElement element : l)
				{
					AbstractAnalysisProvider provider = (AbstractAnalysisProvider) element;
					List<RuleTemplate> templates = provider.getRuleTemplates();
					// Both tests must pass: for example, a provider with custom rules but a null
					// or empty template list is hidden.
					if (templates != null)
					{
						if (templates.size() > 0)	
						{
							if (hasCustomRules(provider))
								addList.add(provider);
						}
					}
				}
				
				// The survivors are copied into a typed array, which is empty when no provider
				// qualifies.
				elements = new AbstractAnalysisElement[addList.size()];
				for (int iCtr = 0, size = addList.size(); iCtr < size; iCtr++)
				{
					((AbstractAnalysisElement[])elements)[iCtr] = addList.get(iCtr);
				}
			}
			else
				elements = new Object[0];
		}
		else if (parentElement instanceof  AbstractAnalysisElement)
		{
			// Below the roots, a category is kept only when hasCustomRules finds a custom rule
			// beneath it, and a rule is kept only when it is custom; children of any other type
			// are dropped.
			List<AbstractAnalysisElement> l = ((AbstractAnalysisElement)parentElement).getOwnedElements();
			
			if (l != null)
			{
				List<AbstractAnalysisElement> addList = new ArrayList<AbstractAnalysisElement>(10);
				for (AbstractAnalysisElement child : l)
				{
					// element type 2 is a category, 3 is a rule
					if (child.getElementType() == 2 && hasCustomRules(child) == true)
						addList.add(child);
					else if (child.getElementType() == 3)
					{
						// This cast assumes that every type 3 element is an AbstractAnalysisRule.
						AbstractAnalysisRule rule = (AbstractAnalysisRule)child;
						if (rule.isCustom())
							addList.add(rule);	                    	
					}
				}
				// The array is empty when no child passes the filter.
				elements = new AbstractAnalysisElement[addList.size()];
				for (int iCtr = 0, size = addList.size(); iCtr < size; iCtr++)
				{
					((AbstractAnalysisElement[])elements)[iCtr] = addList.get(iCtr);
				}
			}
			else
				elements = new Object[0];
		}
		else
			elements = new Object[0];
						
		return elements;
  }
	
	/**
	 * Check for custom rule
	 * @param element
	 * @return true if any of the children are custom rules
	 */
	private boolean hasCustomRules(AbstractAnalysisElement element)
	{
		boolean hasCustomRules = false;
		// The search is depth-first: every non-rule child, not only categories, is searched, and
		// rule children are checked directly. It stops at the first custom rule; for example,
		// category C holding category D holding custom rule R returns true through the call on D.
		List<AbstractAnalysisElement> l = element.getOwnedElements();
		
		if (l != null)
		{
			for (AbstractAnalysisElement child : l)
			{
				// element type 3 is a rule
				if (child.getElementType() != 3)
				{
					// Check lower-level children first
					if (hasCustomRules(child))
					{
						hasCustomRules = true;
						break;
					}
				}
				else
				{
					// check to see if this rule is custom
					AbstractAnalysisRule rule = (AbstractAnalysisRule)child;
					if (rule.isCustom())
					{
						hasCustomRules = true;
						break;
					}
				}
			}
		}
		// The result is false when the owned list is null or empty, or when no custom rule is
		// found.
		return hasCustomRules;
	}

	/**
	 * getParent
	 */
	public Object getParent(Object element) 
	{
	  // Parents are not tracked; null is returned for every element.
	  return null;
  }

  /**
   * hasChildren 
   */
	public boolean hasChildren(Object element) 
	{
		boolean hasChildren = false;
		
		if (element instanceof ProviderModel)
		{
			// The model root is always expandable, even when no provider qualifies.
			hasChildren = true;
		}
		else if (element instanceof  AbstractAnalysisElement)
		{
			List<AbstractAnalysisElement> l = ((AbstractAnalysisElement)element).getOwnedElements();
			if (l != null)
			{
				// This counts the owned elements before any filtering. A category whose only
				// children are non-custom rules is reported here as having children, yet
				// getChildren returns none for it.
				if (l.size()>0)
				{
					hasChildren = true;
				}				
			}			
		}
		
		return hasChildren;
	}

	/**
	 * propertyChange
	 */
	public void propertyChange(PropertyChangeEvent event) 
	{
      // The refresh runs only once a viewer is set and while its control is undisposed.
      if (viewer != null && !viewer.getControl().isDisposed())
      {
     	  viewer.refresh();
      }      
  }	
}
