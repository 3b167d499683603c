/*
 * Presents a List of AnalysisHistory objects as a flat tree: the input list itself gives the root
 * rows and no row has children. A shared instance is created on the first call to instance(),
 * though the public constructor still allows separate instances.
 */
package com.ibm.rsaz.analysis.core.ui.internal.providers;

import com.ibm.rsaz.analysis.core.history.AnalysisHistory;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class HistoryTreeViewContentProvider implements ITreeContentProvider {
	
	/**
	 * Created lazily by instance(); null until then.
	 */
	private static HistoryTreeViewContentProvider instance = null;
	
	/**
	 * Constructor
	 * 
	 */
	public HistoryTreeViewContentProvider() {
	
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	public void inputChanged(Viewer v, Object oldInput, Object newInput) {
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
	 */
	public void dispose() {
	}
	
	/**
	 * Get the shared instance of the provider, creating it on first use
	 * 
	 * @return HistoryTreeViewContentProvider
	 */
	public static HistoryTreeViewContentProvider instance() {
		if (instance == null) {
			instance = new HistoryTreeViewContentProvider();
		}
		return instance;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
	 */
	public Object[] getElements(Object parent) {		
		// Roots and children come from the same conversion, so the viewer input itself must be the
		// list of histories.
		return getChildren(parent);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
	 */
	public Object[] getChildren(Object parentElement) {
		// The parent must be a List or null, or this cast fails; a null or empty list gives an
		// empty array.
		List<AnalysisHistory> l = (List)parentElement;
		if ((l != null) && (l.size() > 0)) {
			AnalysisHistory[] elements = new AnalysisHistory[l.size()];
			return l.toArray(elements);
		}
		return new Object[0];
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
		// Rows never expand, which keeps the view a single level deep.
		return false;
	}
	
}
