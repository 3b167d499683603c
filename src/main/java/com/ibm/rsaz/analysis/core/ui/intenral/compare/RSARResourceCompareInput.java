/*
 * Runs a two-way compare of two structure trees in the Eclipse compare editor. Callers set the
 * left and right nodes with setCompareNodes and may copy their names and images into the
 * configuration with initializeCompareConfiguration. The editor then calls prepareInput, which
 * diffs the trees into RSARDiffNode objects shown by the tree viewer from createDiffViewer. A diff
 * node that changes marks this input dirty and refreshes that viewer, while saveChanges does
 * nothing.
 */
package com.ibm.rsaz.analysis.core.ui.intenral.compare;

import com.ibm.icu.text.MessageFormat;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.CompareEditorInput;
import org.eclipse.compare.CompareUI;
import org.eclipse.compare.ITypedElement;
import org.eclipse.compare.structuremergeviewer.DiffNode;
import org.eclipse.compare.structuremergeviewer.DiffTreeViewer;
import org.eclipse.compare.structuremergeviewer.Differencer;
import org.eclipse.compare.structuremergeviewer.IDiffContainer;
import org.eclipse.compare.structuremergeviewer.IStructureComparator;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Composite;

public class RSARResourceCompareInput extends CompareEditorInput {


	/**
	 * Root of the last diff; Differencer yields null when the trees show no differences.
	 */
	private Object root;
	private IStructureComparator leftComparator;
	private IStructureComparator rightComparator;
	private DiffTreeViewer viewer;


	/**
	 * Creates a diff node that allows marking as dirty.
	 */
	final class RSARDiffNode extends DiffNode {

		/**
		 * Set on the first change and never cleared; while set, the name shows in angle brackets.
		 */
		private boolean dirty= false;
		private ITypedElement lastID;
		private String lastName;

		public RSARDiffNode(IDiffContainer parent, int description, ITypedElement ancestor, ITypedElement left, ITypedElement right) {
			super(parent, description, ancestor, left, right);
		}

		/**
		 * Marks the whole editor input dirty, not just this node, and redraws the node if a viewer
		 * has been created.
		 */
		public void fireChange() {
			super.fireChange();
			setDirty(true);
			dirty= true;
			if (viewer != null)
				viewer.refresh(this);
		}

		/**
		 * The first name is cached, so "A.java" shows as "<A.java>" after a change even if the
		 * underlying name later changes.
		 */
		public String getName() {
			if (lastName == null)
				lastName= super.getName();
			if (dirty)
				return '<' + lastName + '>';
			return lastName;
		}

		/**
		 * Remembers the last non-null id so the node still reports one after its id turns null.
		 */
		public ITypedElement getId() {
			ITypedElement id= super.getId();
			if (id == null)
				return lastID;
			lastID= id;
			return id;
		}
	}

	public RSARResourceCompareInput(CompareConfiguration config) {
		super(config);
	}
	/**
	 * Built on the first context menu and reused; it runs handleOpen with no event.
	 */
	IAction openAction;
	public Viewer createDiffViewer(Composite parent) {
		viewer= new DiffTreeViewer(parent, getCompareConfiguration()) {
			protected void fillContextMenu(IMenuManager manager) {

				if (RSARResourceCompareInput.this.openAction == null) {
					RSARResourceCompareInput.this.openAction= new Action() {
						public void run() {
							handleOpen(null);
						}
					};
				}

				// Opening is disabled for folder nodes
				boolean enable= false;
				// Open is enabled only for a single selection, either a diff node whose id is not
				// a folder or any other kind of element; a diff node with no id leaves it
				// disabled.
				ISelection selection= getSelection();
				if (selection instanceof IStructuredSelection) {
					IStructuredSelection ss= (IStructuredSelection) selection;
					if (ss.size() == 1) {
						Object element= ss.getFirstElement();
						if (element instanceof RSARDiffNode) {
							ITypedElement te= ((RSARDiffNode) element).getId();
							if (te != null)
								enable= !ITypedElement.FOLDER_TYPE.equals(te.getType());
						} else {
							enable= true;
						}
					}
				}
				RSARResourceCompareInput.this.openAction.setEnabled(enable);
				// Added before the viewer's own entries so that Open comes first.
				manager.add(RSARResourceCompareInput.this.openAction);
				super.fillContextMenu(manager);
			}
		};
		return viewer;
	}

	public void setCompareNodes(IStructureComparator left, IStructureComparator right) {
		leftComparator = left;
		rightComparator = right;
	}

	/**
	 * Needs setCompareNodes first; a side that is null or not a typed element keeps its current
	 * label and image.
	 */
	public void initializeCompareConfiguration() {

		CompareConfiguration cc = getCompareConfiguration();

		if (leftComparator != null && leftComparator instanceof ITypedElement) {
			ITypedElement left = (ITypedElement) leftComparator;
			cc.setLeftLabel(left.getName());
			cc.setLeftImage(left.getImage());
		}

		if (rightComparator != null && rightComparator instanceof ITypedElement) {
			ITypedElement right = (ITypedElement) rightComparator;
			cc.setRightLabel(right.getName());
			cc.setRightImage(right.getImage());
		}

	}

	public Object prepareInput(IProgressMonitor pm) throws InvocationTargetException {

		try {
			pm.beginTask(CompareUI.getResourceBundle().getString("ResourceCompare.taskName"), IProgressMonitor.UNKNOWN); //$NON-NLS-1$

			String format= CompareUI.getResourceBundle().getString("ResourceCompare.twoWay.title"); //$NON-NLS-1$
			// Both comparators must be typed elements, or these casts throw.
			String title= MessageFormat.format(format, new Object[] { ((ITypedElement) leftComparator).getName(), ((ITypedElement) rightComparator).getName()});
			setTitle(title);

			// Overriding visit makes every node in the result an RSARDiffNode, which gives the
			// dirty marking and viewer refresh.
			Differencer d = new Differencer() {
				protected Object visit(Object parent, int description, Object ancestor, Object left, Object right) {
					return new RSARDiffNode((IDiffContainer) parent, description, (ITypedElement) ancestor, (ITypedElement) left, (ITypedElement) right);
				}
			};
			// Two-way diff with no ancestor.
			root = d.findDifferences(false, pm, null, null, leftComparator, rightComparator);


			return root;

		} finally {

			// Ends the progress task even when the diff throws.
			pm.done();
		}
	}

	public String getToolTipText() {
		// Falls back to the default tooltip until both nodes are set.
		if (leftComparator != null && rightComparator != null) {
			String format= CompareUI.getResourceBundle().getString("ResourceCompare.twoWay.tooltip"); //$NON-NLS-1$
			return MessageFormat.format(format, new Object[] { ((ITypedElement) leftComparator).getName(), ((ITypedElement) rightComparator).getName()});
		}
		return super.getToolTipText();
	}

	public void saveChanges(IProgressMonitor pm) throws CoreException {
	}
}
