/*
 * Supplies the tree for one analysis history, limited to the members of one provider. An
 * AnalysisHistoryFactory input is the root, and its children are the owned history members of the
 * provider's history element. A history element that maps to a rule expands to that rule's
 * results; any other history element expands to its owned history members. The hasChildren helpers
 * walk provider, category and rule elements recursively. They share the hideInvisible flag with
 * getChildren, so a node shows an expand arrow only when some result would really be listed under
 * it.
 */
package com.ibm.rsaz.analysis.core.ui.views.defaultview;

import com.ibm.rsaz.analysis.core.category.DefaultAnalysisCategory;
import com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.history.AnalysisHistoryElement;
import com.ibm.rsaz.analysis.core.history.AnalysisHistoryFactory;
import com.ibm.rsaz.analysis.core.provider.AbstractAnalysisProvider;
import com.ibm.rsaz.analysis.core.result.AbstractAnalysisResult;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;

/**
 * The default content provider for an analysis history
 */
public class DefaultViewTreeContentProvider implements ITreeContentProvider, IPropertyChangeListener {
	private AnalysisHistory history;
	private AbstractAnalysisProvider provider;
	/**
	 * Defaults to true. When true, getChildren and the hasChildren helpers count only results
	 * whose isVisible returns true.
	 */
	private boolean hideInvisible = true;
	/**
	 * Stays null until inputChanged runs; propertyChange does nothing while it is null.
	 */
	private TreeViewer viewer;
	
    /**
     * Creates a default view content provider for the passed history and provider
     * @param history The history to bind to
     * @param provider The provider
     */
    public DefaultViewTreeContentProvider(AnalysisHistory history, AbstractAnalysisProvider provider) {
    	this.provider = provider;
    	this.history = history;
    }
    
    public void inputChanged(Viewer v, Object oldInput, Object newInput) {
    	// The cast accepts only a TreeViewer, so binding this provider to any other Viewer fails
    	// here.
    	viewer = (TreeViewer)v;
    }
    
    public void dispose() { }

    public Object[] getElements(Object parent) {
		// Only a factory input produces root nodes; any other input gives an empty tree.
		if( parent instanceof AnalysisHistoryFactory ) return getChildren(parent);
		return new Object[0];
	}

	public Object[] getChildren(Object parentElement) {
		if( parentElement instanceof AnalysisHistoryFactory ) {
			AnalysisHistoryElement ahe = history.getHistoryElement(provider);
			// A provider with no history element falls through to the empty array at the end.
			if( ahe != null ) {
				Collection<AnalysisHistoryElement> l = ahe.getOwnedMembers();
				AnalysisHistoryElement elements[] = new AnalysisHistoryElement[l.size()];
				return l.toArray(elements);
			}
		} else if( parentElement instanceof AnalysisHistoryElement ) {
				AnalysisHistoryElement ahe = (AnalysisHistoryElement)parentElement;
				AbstractAnalysisElement element = ahe.getHistory().getAnalysisElement(ahe);
				// Element type 3 is a rule
				if( element.getElementType()==3 ) {
					AbstractAnalysisRule rule = (AbstractAnalysisRule)element;
					Collection<AbstractAnalysisResult> l = history.getResults(rule);
					List<AbstractAnalysisResult> resultList = new ArrayList<AbstractAnalysisResult>(l.size());
					for( AbstractAnalysisResult result : l ) {
						// The test reduces to !hideInvisible || isVisible: with hiding on, a rule
						// with three results of which one is invisible yields two children.
						if( !hideInvisible || (hideInvisible && result.isVisible()) )
							resultList.add(result);
					}
					AbstractAnalysisResult elements[] = new AbstractAnalysisResult[resultList.size()];
					return resultList.toArray(elements);
				} else {
					Collection<AnalysisHistoryElement> l = ahe.getOwnedMembers();
					AnalysisHistoryElement elements[] = new AnalysisHistoryElement[l.size()];
					return l.toArray(elements);
				}
		}
		return new Object[0];
	}

	public Object getParent(Object element) {
		return null;
	}

	public boolean hasChildren(Object element) {
		// The factory always reports children, even when getChildren later finds no history
		// element for the provider.
		if( element instanceof AnalysisHistoryFactory ) return true;
		else if( element instanceof AnalysisHistoryElement ) {
			AnalysisHistoryElement ahe = (AnalysisHistoryElement)element;
			AbstractAnalysisElement aae = ahe.getHistory().getAnalysisElement(ahe);
			// Element types: 3 rule, 2 category, 1 provider
			if( aae.getElementType()==3 ) {
				return hasChildrenRule((AbstractAnalysisRule)aae);
			}
			else if( aae.getElementType()==2 ) return hasChildrenCategory((DefaultAnalysisCategory)aae);
			else if( aae.getElementType()==1 ) return hasChildrenProvider((AbstractAnalysisProvider)aae);
		}
		// Non-history elements and element types other than 1, 2 and 3 are leaves.
		return false;
	}
	
	private boolean hasChildrenProvider(AbstractAnalysisProvider _provider) {
		List<AbstractAnalysisElement> l = _provider.getOwnedElements();
		if( hideInvisible ) {
			for( AbstractAnalysisElement element : l ) {
				// With hiding on, only owned elements of type 2 (categories) are examined here,
				// each through the recursive category check.
				if( element.getElementType()==2 ) {
					if( hasChildrenCategory((DefaultAnalysisCategory)element) ) return true;
				}
			}
			return false;
		} else {
			// With hiding off, any owned element counts, whether or not it holds results.
			if( l.size() > 0 ) return true;
		}
		return false;
	}
	
	private boolean hasChildrenCategory(DefaultAnalysisCategory category) {
		List<AbstractAnalysisElement> l = category.getOwnedElements();
		// A null owned list means the category has no children in either mode.
		if( l != null ) {
			if( hideInvisible ) {
				for( AbstractAnalysisElement element : l ) {
					if( element.getElementType()==2 ) {
						// Nested categories recurse until a rule with a qualifying result is
						// found, and the search stops at the first hit.
						if( hasChildrenCategory((DefaultAnalysisCategory)element) ) return true;
					}
					else if( element.getElementType()==3 ) {
						if( hasChildrenRule((AbstractAnalysisRule)element) ) return true;
					}
				}
				return false;
			} else
				if( l.size() > 0 ) return true;
		}
		return false;
	}
	
	private boolean hasChildrenRule(AbstractAnalysisRule rule) {
		Collection<AbstractAnalysisResult> l = history.getResults(rule);
		if( hideInvisible ) {
			// One visible result is enough; an empty collection gives false in both modes.
			for( AbstractAnalysisResult result : l ) {
				if( result.isVisible() ) return true;
			}
			return false;
		} else 
			if( l.size() > 0 ) return true;

		return false;
	}
	
	public void propertyChange(PropertyChangeEvent event) {
		// Any property change triggers a full refresh, which is skipped once the control has been
		// disposed.
		if( viewer != null && !viewer.getControl().isDisposed() ) viewer.refresh();
	}

	/**
	 * Specify if you want to hide invisible results from the history. This setting is enabled by default.<br />
	 * <br />
	 * @param hideInvisible true to hide invisible results, false to display all the results.
	 */
	public void setHideInvisible(boolean hideInvisible) {
		// This does not refresh the viewer, so it takes effect on the next refresh. The label
		// provider keeps its own flag, so both must be set alike for label counts to match the
		// children shown.
		this.hideInvisible = hideInvisible;
	}

}
