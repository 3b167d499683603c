package com.ibm.rsaz.analysis.core.ui.styleparameter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Represents AnalysisParameter styles that are boolean
 * Thus this style is represented by a simple {@link Button} of style
 * {@link org.eclipse.swt.SWT#CHECK}
 * 
 */
public class CheckAnaylsisParameterStyle extends AbstractAnalysisParameterStyle implements SelectionListener, FocusListener {
	
	private Button check;

	/**
	 * @see com.ibm.rsaz.analysis.core.ui.styleparameter.AbstractAnalysisParameterStyle#createStyleViewer(org.eclipse.swt.widgets.Composite)
	 */
	public Control createStyleViewer(Composite parent) {
		// Without a label no checkbox exists; the update methods do nothing and this returns null.
		if(getParameter().getLabel() != null){
			check = new Button(parent, SWT.CHECK);
			check.setText(getParameter().getLabel());
			
			check.addSelectionListener(this);
			check.addFocusListener(this);
			
			check.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		}
		return check;
	}
	
	/**
	 * @return the {@link Button} this style is constructed upon
	 */
	public Control getEditControl() {
		return check;
	}

	/**
	 * @see com.ibm.rsaz.analysis.core.ui.styleparameter.AbstractAnalysisParameterStyle#updateParameterValue()
	 */
	public void updateParameterValue() {
		// Stored as the strings "true" or "false". A disabled checkbox is not written back.
		if (check != null && check.isEnabled()) {
			if(check.getSelection())
				getParameter().setValue("true");
			else
				getParameter().setValue("false");
		}
	}

	/**
	 * @see com.ibm.rsaz.analysis.core.ui.styleparameter.AbstractAnalysisParameterStyle#updateEditField()
	 */
	public void updateEditField() {
		//first check that our edit field isn't null
		if(check != null){
			
			// Only the exact string "true" checks the box. Any other value, for example "TRUE" or
			// "1", clears it.
			if(getParameter().getValue().equals("true"))
				check.setSelection(true);
			else
				check.setSelection(false);
		}
	}

	/**
	 * @return Always true, the check should never be an invalid style
	 */
	public boolean isValid() {
		return true;
	}
	
	/**
	 * This method is called when a selection is made in the style
	 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetSelected(SelectionEvent e) {
		// A click changes the value, so listeners get VALIDATE even though this style is never
		// invalid.
		fireListeners(IParameterStyleListener.VALIDATE);
	}

	/**
	 * This method is called during a double click and do nothing
	 * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetDefaultSelected(SelectionEvent e) {}

	/**
	 * @see org.eclipse.swt.events.FocusListener#focusGained(org.eclipse.swt.events.FocusEvent)
	 */
	public void focusGained(FocusEvent e) {
		fireListeners(IParameterStyleListener.FOCUS_GAINED);
	}

	/**
	 * Do nothing since there is no need to keep up with this event
	 * for this particular implementation 
	 * @see org.eclipse.swt.events.FocusListener#focusLost(org.eclipse.swt.events.FocusEvent)
	 */
	public void focusLost(FocusEvent e) {}
}
