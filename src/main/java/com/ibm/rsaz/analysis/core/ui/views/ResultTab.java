package com.ibm.rsaz.analysis.core.ui.views;

import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.provider.AbstractAnalysisProvider;
import com.ibm.rsaz.analysis.core.ui.AnalysisUIPlugin;
import com.ibm.rsaz.analysis.core.ui.UIMessages;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * The tab is a composite displaying result views and allowing to switch between them, if more than one has been created.
 *
 */
public class ResultTab extends Composite implements SelectionListener
{
	/** The current view displayed in the ResultsView */
	private AbstractAnalysisResultView currentView = null;
	/** The composite where the views' composites will be created */
	private Composite content;
	/** The toolbar where to create buttons or other toolbar widgets */
	private Composite toolbarContent;
	/** The combo allowing to switch between views, if those have been created  */
	private Combo viewCombo;
	/** The label used to describe the combo semantics*/
	private Label viewComboLabel;
	/** The list of views created and added to the viewCombo*/
	private List<AbstractAnalysisResultView> viewList;
	private AnalysisHistory history;
	private AbstractAnalysisProvider provider;
	private ResultsFrameView frameView;
	Composite topLineComposite;
	
	public ResultTab(Composite parent, int style, ResultsFrameView frameView, final AnalysisHistory history, AbstractAnalysisProvider provider) 
	{
		super(parent, style);
		this.frameView = frameView;
		this.history = history;
		this.provider = provider;
		
		// Zero margins and spacing keep the tab flush with its parent.
		GridLayout gl1 = new GridLayout(1, false);
		gl1.marginBottom = 0;
		gl1.marginTop = 0;
		gl1.marginLeft = 0;
		gl1.marginRight = 0;
		gl1.verticalSpacing = 0;
		super.setLayout(gl1);
		super.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// Three columns on the top line: label, view combo, toolbar.
		GridLayout gl = new GridLayout(3, false);
		gl.marginBottom = 0;
		gl.marginTop = 0;
		gl.marginLeft = 0;
		gl.marginRight = 0;
		gl.verticalSpacing = 0;
		
		/** The top line contains the label and the combo that will allow to switch between different views */
		topLineComposite = new Composite(this, SWT.NONE);
		topLineComposite.setLayout(gl);
		topLineComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		viewComboLabel = new Label(topLineComposite, SWT.NONE);
		viewComboLabel.setText(TextProcessor.process(UIMessages.result_view_view_as));
		
		viewCombo = new Combo(topLineComposite, SWT.BORDER | SWT.READ_ONLY);
		viewCombo.addSelectionListener(this);
		
		// This single-column layout instance is shared by toolbarContent and content.
		gl = new GridLayout(1, false);
		gl.marginBottom = 0;
		gl.marginTop = 0;
		gl.marginLeft = 0;
		gl.marginRight = 0;
		gl.verticalSpacing = 0;
		
		toolbarContent = new Composite(topLineComposite, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL | GridData.HORIZONTAL_ALIGN_END);
		// A fixed height keeps the top line the same height whether or not the current view puts
		// widgets in the toolbar.
		gd.heightHint = 26;
		toolbarContent.setLayoutData(gd);
		toolbarContent.setLayout(gl);

		content = new Composite(this, SWT.NULL);
		content.setLayout(gl);
		content.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		this.viewList = new ArrayList<AbstractAnalysisResultView>(1);
		
		// Disposal through the parent does not call this class's dispose(), so tearDown also runs
		// from here. When dispose() was called first, tearDown runs twice, but the second pass
		// finds viewList empty.
		this.addDisposeListener(new DisposeListener() {				
			public void widgetDisposed(DisposeEvent e) {
				tearDown();
			}
		});
	}

	/**
	 * Adds the views to the combo of views and displays the composite of the selected one. 
	 * @param views
	 */
	public void addViews(Map<String, AbstractAnalysisResultView> views)
	{
		// Combo index i and viewList index i refer to the same view, which the saved preference
		// index relies on. The order follows the map's key iteration. At least one view is
		// expected.
		boolean isFirst = true;
		for(String key : views.keySet()){
			viewCombo.add(key);
			AbstractAnalysisResultView view = views.get(key);
			//Add the newly created view to the list of views
			viewList.add(view);
			if(isFirst){
				viewCombo.select(0);
				//This is also the first to be displayed
				currentView = view;
				currentView.createComposite(frameView, this, history, provider);
				isFirst = false;
			}
		}
		// With a single view, the label and combo are hidden and excluded from the layout so they
		// take no space.
		if(views.size() == 1){
			//we don't need the combo at the top because there is only one view
			viewComboLabel.setVisible(false);
			viewCombo.setVisible(false);
			GridData gd = new GridData();
			gd.exclude = true;
			viewComboLabel.setLayoutData(gd);
			gd = new GridData();
			gd.exclude = true;
			viewCombo.setLayoutData(gd);
		}
		
		// try to restore view from previous selection
		IPreferenceStore store = AnalysisUIPlugin.getDefault().getPreferenceStore();
		// The key is the provider id; an unset preference reads as 0, which is the first view.
		int index = store.getInt(provider.getId());

		if (index >= views.size())
		{
			// if previous selection is not valid view, select 0 (i.e. view is defined, but its not registered)
			index = 0;
		}
		viewCombo.select(index);

		// The composite built for the first view in the loop is always discarded and rebuilt, even
		// when index is 0.
		if (currentView != null)
		{
			disposeContent();
			currentView = null;
		}
			
		currentView = viewList.get(index);
		currentView.createComposite(frameView, this, history, provider);		
		// Relayout is needed because the view just added widgets to content and toolbarContent.
		topLineComposite.layout();
		topLineComposite.redraw();
		content.layout();
		content.redraw();
	}

	/**
	 * Only the widgets are disposed; view objects stay in viewList and are rebuilt when selected
	 * again.
	 */
	public void widgetSelected(SelectionEvent e) 
	{
		//we are interested only in changes for the combo
		if(e.getSource().equals(viewCombo)){
			if(currentView != null){
				disposeContent();
				currentView = null;
			}
		
			int index = viewCombo.getSelectionIndex();
			
			currentView = viewList.get(index);
			currentView.createComposite(frameView, this, history, provider);
			topLineComposite.layout();
			topLineComposite.redraw();
			content.layout();
			content.redraw();
			
			//memorize combo selection
			IPreferenceStore store = AnalysisUIPlugin.getDefault().getPreferenceStore();
			// Stored under the provider id so that addViews restores this choice next time.
			store.setValue(provider.getId(), index);

		}
	}	

	/**
	 * Disposes the child widgets of content and the toolbar but not the view objects; disposeViews
	 * handles those.
	 */
	private void disposeContent() 
	{
		Control[] children = content.getChildren();
		for (int iCtr = 0; iCtr < children.length; iCtr++)
		{
			children[iCtr].dispose();
		}
		children = toolbarContent.getChildren();
		for (int iCtr = 0; iCtr < children.length; iCtr++)
		{
			children[iCtr].dispose();
		}
	}

	public Composite getContent() 
	{
		return content;
	}
	
	public Composite getToolbarContent()
	{
		return toolbarContent;
	}

	public void widgetDefaultSelected(SelectionEvent e) 
	{
		// Ignore default selection event
	}

	/**
	 * Clean up leftover objects.
	 */
	@Override
	public void dispose() {
		tearDown();
		super.dispose();
	}

	/**
	 * Clearing the list makes a repeated call dispose no view twice.
	 */
	private void tearDown() {
		disposeContent();
		disposeViews();
		this.viewList.clear();
	}

	private void disposeViews() {
		for (AbstractAnalysisResultView view : this.viewList)
		{
			view.dispose();
		}
	}
}
