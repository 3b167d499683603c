/*
 * Feeds a TreeViewer a flat list of the rule templates held by a TemplateModel. The model is the
 * only node with children, and each template is a leaf. For the model, getElements and getChildren
 * build the same array. The viewer stored by inputChanged is refreshed on each property change
 * event unless its control has been disposed.
 */
package com.ibm.rsaz.analysis.core.ui.internal.preferences.customrules.provider;

import com.ibm.rsaz.analysis.core.template.RuleTemplate;
import com.ibm.rsaz.analysis.core.ui.internal.preferences.customrules.TemplateModel;

import java.util.List;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;

/**
 * A content provider that lists the rule templates of a TemplateModel.
 * 
 *
 */
public class CustomTemplateContentProvider implements ITreeContentProvider, IPropertyChangeListener 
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
	 * get the elements
	 */
	public Object[] getElements(Object parent) 
	{
		Object[] elements;
		
		if (parent instanceof TemplateModel)
		{
			TemplateModel model = (TemplateModel)parent;
			// getTemplates must not return null here, or size() throws NullPointerException.
			List<RuleTemplate> l = model.getTemplates();
			
			// Because the array is typed RuleTemplate[] and sized to the list, toArray fills it in
			// place.
			elements = new RuleTemplate[l.size()];
			l.toArray((RuleTemplate[])elements);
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
		Object[] elements;
		
		// Any non-model parent, including a template, yields an empty array, which keeps templates
		// as leaves.
		if (parentElement instanceof TemplateModel)
		{
			TemplateModel model = (TemplateModel)parentElement;

			List<RuleTemplate> l = model.getTemplates();
			
			elements = new RuleTemplate[l.size()];
			l.toArray((RuleTemplate[])elements);
		}
		else
			elements = new Object[0];
						
		return elements;
  }

	/**
	 * get the parent
	 */
	public Object getParent(Object element) 
	{
	  // Parents are not tracked; null is returned for every element.
	  return null;
  }

  /**
   * has children 
   */
	public boolean hasChildren(Object element) 
	{
		boolean hasChildren = false;
		
		if (element instanceof TemplateModel)
		{
			// The model is reported as expandable even when it holds no templates; every other
			// object is a leaf.
			hasChildren = true;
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
