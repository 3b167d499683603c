/*
 * Builds a tree of analysis providers for a TreeViewer from a ProviderModel. It keeps only
 * providers that have at least one rule template, and it hides rule elements (type 3) beneath
 * them. getElements hands the model root to getChildren, and hasChildren calls getChildren so that
 * expand arrows match what is shown. The viewer stored by inputChanged is refreshed on every
 * property change event while its control is still alive.
 */
package com.ibm.rsaz.analysis.core.ui.internal.preferences.customrules.provider;

import com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement;
import com.ibm.rsaz.analysis.core.manager.AnalysisProviderManager;
import com.ibm.rsaz.analysis.core.provider.AbstractAnalysisProvider;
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
 * Filtering content provider that filters out  providers in the tree that don't
 * have any rule templates, and leaves out rules below them
 * 
 */
public class CustomCategoryContentProvider implements ITreeContentProvider, IPropertyChangeListener
{
	// viewer
	private TreeViewer viewer;

	
	/**
	 * inputchanged
	 */
	public void inputChanged(Viewer v, Object oldInput, Object newInput) 
	{
	    // The cast means this provider works only with a TreeViewer; any other Viewer type throws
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
	 * get the elements
	 */
	public Object[] getElements(Object parent) 
	{
		Object[] elements;		
		
		// Only a ProviderModel input produces roots; any other input gives an empty tree.
		if (parent instanceof ProviderModel)
		{
			elements = getChildren(parent);
		}
		else
			elements = new Object[0];

		return elements;
  }

	/**
	 * get the children
	 */
	public Object[] getChildren(Object parentElement) 
	{
		Object[] elements = new Object[0];
		
		if (parentElement instanceof ProviderModel)
		{
			// Precondition: the model root must be an AnalysisProviderManager, and each element it
			// owns must be an AbstractAnalysisProvider, or these casts throw.
			AnalysisProviderManager root = (AnalysisProviderManager)((ProviderModel)parentElement).getRoot();
			
			List<AbstractAnalysisElement> l = root.getOwnedElements();
			
			if (l != null)
			{
				List<AbstractAnalysisElement> addList = new ArrayList<AbstractAnalysisElement>(10);
				
				for (AbstractAnalysisElement element : l)
				{
					AbstractAnalysisProvider provider = (AbstractAnalysisProvider) element;
					List<RuleTemplate> templates = provider.getRuleTemplates();
					// A null or an empty template list both exclude the provider; for example,
					// providers A with two templates, B with none and C with null give the roots
					// [A].
					if (templates != null)
					{
						if (templates.size() > 0)	// only providers that have rule templates
						{
							addList.add(provider);
						}
					}
				}
				
				// The result is copied into an AbstractAnalysisElement array sized to the
				// survivors; if the owned list is null, the initial empty array is returned.
				elements = new AbstractAnalysisElement[addList.size()];
				for (int iCtr = 0, size = addList.size(); iCtr < size; iCtr++)
				{
					((AbstractAnalysisElement[])elements)[iCtr] = addList.get(iCtr);
				}
			}
		}
		else if (parentElement instanceof  AbstractAnalysisElement)
		{
			// Below the roots, every owned element except rules (type 3) is returned, so
			// categories appear and rules do not.
			List<AbstractAnalysisElement> l = ((AbstractAnalysisElement)parentElement).getOwnedElements();
			
			if (l != null)
			{
				List<AbstractAnalysisElement> addList = new ArrayList<AbstractAnalysisElement>(10);
				for (AbstractAnalysisElement child : l)
				{
					// element type 3 is a rule
					if (child.getElementType() != 3)
						addList.add(child);
				}
				// When every child is a rule, the initial empty Object array is returned
				// unchanged.
				if (addList.size() > 0)
				{
					elements = new AbstractAnalysisElement[addList.size()];
					addList.toArray((AbstractAnalysisElement[])elements);
				}							
			}
		}
						
		return elements;
  }

	/**
	 * get the parent
	 */
	public Object getParent(Object element) 
	{
	  // No parent links are kept; null is returned for every element.
	  return null;
  }

  /**
   * has children 
   */
	public boolean hasChildren(Object element) 
	{
		boolean hasChildren = false;
		
		if (element instanceof ProviderModel)
		{
			// The model root is always reported as expandable, even when no provider qualifies.
			hasChildren = true;
		}
		else  if (element instanceof AbstractAnalysisElement)
		{
			// This runs the full getChildren filter for each element the viewer asks about.
			List<AbstractAnalysisElement> l = ((AbstractAnalysisElement)element).getOwnedElements();
			if (l != null)
			{
				// only the children that getChildren shows
				if (getChildren(element).length > 0)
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
      // The check skips the refresh before a viewer has been set and after its SWT control has
      // been disposed.
      if (viewer != null && !viewer.getControl().isDisposed())
      {
     	  viewer.refresh();
      }      
  }	
}
