/*
 * Shows a DomainModel as a single-selection checkbox tree with a border and both scrollbars. The
 * constructor stores the model, and initialize then wires everything in a fixed order: help and
 * selection listeners first, then model initialization under a progress dialog, then the content
 * and label providers, the input, sorting, layout and tooltips. The model is linked both ways. It
 * receives the viewer through setViewer, and it listens to the tree's selection and
 * expand/collapse events. Elements are ordered by the default ViewerComparator.
 */
package com.ibm.rsaz.analysis.core.ui.views;

import com.ibm.rsaz.analysis.core.ui.internal.help.TreeHelpListener;
import com.ibm.rsaz.analysis.core.ui.internal.help.TreeSelectionChanged;
import com.ibm.rsaz.analysis.core.ui.internal.providers.DomainContentLabelProvider;
import com.ibm.rsaz.analysis.core.ui.internal.providers.DomainContentProvider;
import com.ibm.rsaz.analysis.core.ui.model.DomainModel;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

public class ProviderTreeViewer extends TreeViewer {

	private DomainModel model;

	public ProviderTreeViewer(Composite composite, DomainModel model) {
		super(composite, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.CHECK | SWT.SINGLE);
		this.model = model;
		initialize();
	}

	private void initialize() {
		addHelpListener(new TreeHelpListener());
		addSelectionChangedListener(new TreeSelectionChanged(TreeSelectionChanged.DIALOG_STYLE));
		try{
			// The run is not forked and cannot be cancelled, so model.initialize runs on the UI
			// thread and finishes before setInput is called below.
			new ProgressMonitorDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell()).run(false, false, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) {
					model.initialize();
				}
			});
		}catch(InterruptedException | InvocationTargetException e){
			// the viewer is set up even if model initialization fails
		}
		model.setViewer(this);
		setContentProvider(new DomainContentProvider());
		setLabelProvider(new DomainContentLabelProvider());
		getTree().getAccessible().addAccessibleListener(new DomainContentLabelProvider());
		setInput(model);
		// Expanding and then collapsing makes the tree create items for every element while
		// leaving every branch closed.
		expandAll();
		collapseAll();
		getTree().addSelectionListener(model);
		getTree().addTreeListener(model);
		setComparator(new ViewerComparator());
		GridData data = new GridData(GridData.FILL_BOTH);
		data.widthHint = 275;
		data.heightHint = 45;
		getTree().setLayoutData(data);
		ProviderTreeTooltipSupport.enableFor(this, SWT.NONE);
	}

}
