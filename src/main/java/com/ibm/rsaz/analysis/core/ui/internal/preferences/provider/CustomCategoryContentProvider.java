/*
 * Shows in a TreeViewer only those providers and categories that lead to a custom category. Roots
 * come from a ProviderModel's AnalysisProviderManager. Below a provider or a category, only
 * category elements (type 2) are kept, and each must be custom itself or hold a custom category at
 * some depth. The recursive hasCustomCategories makes that check. hasChildren reuses getChildren
 * so that expand arrows match the filtered tree, and propertyChange refreshes the viewer stored by
 * inputChanged.
 */
package com.ibm.rsaz.analysis.core.ui.internal.preferences.provider;

import com.ibm.rsaz.analysis.core.category.DefaultAnalysisCategory;
import com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement;
import com.ibm.rsaz.analysis.core.manager.AnalysisProviderManager;
import com.ibm.rsaz.analysis.core.provider.AbstractAnalysisProvider;
import com.ibm.rsaz.analysis.core.ui.model.ProviderModel;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;

/**
 * Filtering content provider that filters out 
 * providers in the tree that don't have any custom categories
 * 
 */
public class CustomCategoryContentProvider implements ITreeContentProvider, IPropertyChangeListener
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
	 * getElements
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
	 * getChildren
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
					// check to see if the provider has any custom categories
					AbstractAnalysisProvider provider = (AbstractAnalysisProvider) element;
					// A provider is kept only when some category beneath it is custom; nothing
					// about the provider itself is checked.
					if (hasCustomCategories(provider))
						addList.add(provider);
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
			List<AbstractAnalysisElement> l = ((AbstractAnalysisElement)parentElement).getOwnedElements();
			
			if (l != null)
			{
				List<AbstractAnalysisElement> addList = new ArrayList<AbstractAnalysisElement>(10);
				for (AbstractAnalysisElement child : l)
				{
					// element type 2 is a category
					if (child.getElementType() == 2)
					{
						// This cast assumes that every type 2 element is a
						// DefaultAnalysisCategory.
						DefaultAnalysisCategory category = (DefaultAnalysisCategory) child;
						// A custom category is kept even when nothing beneath it is custom, while
						// a non-custom one is kept only as a route to one. For example, provider P
						// owns non-custom A, which holds custom B: A is shown under P and B under
						// A.
						if (category.isCustom() || hasCustomCategories(category))
							addList.add(child);
					}
				}

				// Rules and any other non-category children are dropped, so this array can be
				// empty.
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
	 * Check for custom categories
	 * @param element
	 * @return true if any of the children are custom categories
	 */
	private boolean hasCustomCategories(AbstractAnalysisElement element)
	{
		boolean hasCustomCategories = false;
		// The search is depth-first over category children only; non-category children are neither
		// counted nor searched, so nothing beneath them can make the result true.
		List<AbstractAnalysisElement> l = element.getOwnedElements();
		
		if (l != null)
		{
			for (AbstractAnalysisElement child : l)
			{
				// element type 2 is a category
				if (child.getElementType() == 2)
				{
					// Check lower-level children first
					hasCustomCategories = hasCustomCategories(child);
					// A match deeper down ends the search at once; otherwise the child's own
					// isCustom flag decides. The flag is overwritten by each recursive call, so
					// only a true result survives the loop.
					if (hasCustomCategories)
					{
						break;
					}
					else
					{
						// check to see if this category is custom
						if (((DefaultAnalysisCategory) child).isCustom())
						{
							hasCustomCategories = true;
							break;
						}
					}
				}

			}
		}
		// The result is false when the owned list is null or empty, or when no category below is
		// custom.
		return hasCustomCategories;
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
		else if (element instanceof AbstractAnalysisElement)
		{
			// This runs getChildren, which searches each category's whole subtree recursively on
			// every call.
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
      // The refresh runs only once a viewer is set and while its control is undisposed.
      if (viewer != null && !viewer.getControl().isDisposed())
      {
     	  viewer.refresh();
      }      
  }	
}
