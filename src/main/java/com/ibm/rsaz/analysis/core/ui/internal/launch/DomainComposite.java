/*
 * Wraps a provider tree viewer and its DomainModel in a margin-free single-column composite with
 * an optional label above. load and save forward to the model to read from or write into a launch
 * configuration.
 */
package com.ibm.rsaz.analysis.core.ui.internal.launch;

import com.ibm.rsaz.analysis.core.ui.UIMessages;
import com.ibm.rsaz.analysis.core.ui.model.DomainModel;
import com.ibm.rsaz.analysis.core.ui.views.ProviderTreeViewer;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;

/**
 * Composite containing a DomainModel.
 * 
 */
public class DomainComposite extends Composite {

	private TreeViewer providerTree;
	private DomainModel model;
	
	/**
	 * Uses the provider tab description as the label.
	 */
	public DomainComposite(Composite parent){
		this(parent, UIMessages.provider_tab_description);
	}
	public DomainComposite(Composite parent, String labelText) {
		super(parent, SWT.NONE);

		super.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		GridLayout gl = new GridLayout(1, false);
		gl.marginTop = 0;
		gl.marginBottom = 0;
		gl.marginLeft = 0;
		gl.marginRight = 0;
		super.setLayout(gl);
		
		// A null or empty label omits the Label widget, leaving the tree as the only child.
		if(labelText != null && labelText.length() > 0){
			Label label = new Label(this, SWT.NONE);
			label.setText(labelText);
			label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		}

		createProviderTree();
	}
	
	/**
	 * Requires construction to have finished, since the model is created in the constructor.
	 */
	public void load(ILaunchConfiguration conf){
		model.load(conf);
	}
	
	public void save(ILaunchConfigurationWorkingCopy wc){
		model.save(wc);
	}
	/**
	 * The model is created first and the viewer is then built over it, so load and save act on the
	 * model the viewer was given.
	 */
	private void createProviderTree() {
	    model = new DomainModel(providerTree);
		providerTree = new ProviderTreeViewer(this, model);
	}
	
	public Tree getDomainTree(){
		return providerTree.getTree();
	}

	public TreeViewer getDomainTreeViewer() {
		return providerTree;
	}
}
