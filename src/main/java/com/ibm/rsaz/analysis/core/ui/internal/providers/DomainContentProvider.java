/*
 * Supplies the tree structure for a domain view: a DomainModel input expands to the top-level
 * analysis elements from AnalysisProviderManager, minus those that own no elements, and each
 * AbstractAnalysisElement expands to its own owned elements. The viewer passed to inputChanged is
 * kept so that any property change event can refresh the whole tree. getParent gives no parents,
 * so the tree is walked only from the top down.
 */
package com.ibm.rsaz.analysis.core.ui.internal.providers;

import com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement;
import com.ibm.rsaz.analysis.core.manager.AnalysisProviderManager;
import com.ibm.rsaz.analysis.core.ui.model.DomainModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;

public class DomainContentProvider implements ITreeContentProvider, IPropertyChangeListener {
	
	private TreeViewer viewer;
	
	public DomainContentProvider() {
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	public void inputChanged(Viewer v, Object oldInput, Object newInput) {
		// The viewer must be a TreeViewer or this cast fails; it is stored so propertyChange can
		// refresh it later.
		viewer = (TreeViewer)v;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
	 */
	public void dispose() {
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
	 */
	public Object[] getElements(Object parent) {		
		// Only a DomainModel input yields root elements; any other input shows an empty tree.
		if (parent instanceof DomainModel) {
			return getChildren(parent);
		}
		return new Object[0];
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
	 */
	public Object[] getChildren(Object parentElement) {
		List<AbstractAnalysisElement> l = null;
		if (parentElement instanceof DomainModel) {
			l = AnalysisProviderManager.getInstance().getOwnedElements();
			// Only the top level is filtered; deeper levels are returned exactly as each element
			// owns them.
			l = removeEmptyNodes(l);
		}
		else if (parentElement instanceof AbstractAnalysisElement) {
			l = ((AbstractAnalysisElement)parentElement).getOwnedElements();
		}
		if (l != null) {
			AbstractAnalysisElement[] elements = new AbstractAnalysisElement[l.size()];
			return l.toArray(elements);
		}
		return new Object[0];
	}

	/**
	 * Keeps the elements that own at least one element, in their original order; e.g. [A with 3
	 * children, B with none] gives [A].
	 */
	private static List<AbstractAnalysisElement> removeEmptyNodes(List<AbstractAnalysisElement> l) {
		List<AbstractAnalysisElement> toReturn = new ArrayList<AbstractAnalysisElement>(l.size());
		for (Iterator<AbstractAnalysisElement> i = l.iterator(); i.hasNext();) {
			AbstractAnalysisElement next = i.next();
			if (next.getOwnedElements().size() > 0) {
				toReturn.add(next);
			}
		}
		return toReturn;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
	 */
	public Object getParent(Object element) {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
	 */
	public boolean hasChildren(Object element) {
		// A DomainModel always reports children so the root can be expanded, even when the
		// filtered list turns out empty.
		if (element instanceof DomainModel) {
			return true;
		}
		else if (element instanceof AbstractAnalysisElement) {
			List<AbstractAnalysisElement> l = ((AbstractAnalysisElement)element).getOwnedElements(); 
			if ((l != null) && (l.size() > 0)) {
				return true;
			}
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.util.IPropertyChangeListener#propertyChange(org.eclipse.jface.util.PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent event) {
		// Nothing happens before an input has been set or after the tree control is disposed.
		if ((viewer != null) && (!viewer.getControl().isDisposed())) {
			viewer.refresh();
		}
	}
}
