/*
 * Builds a labelled, bordered multi-line text box with both scroll bars for one analysis
 * parameter, and moves text between it and the parameter value. createStyleViewer must run first,
 * and it makes the widget only when the parameter has a label; until then t is null, the update
 * methods do nothing and isValid reports true. Text changes and focus gains reach the registered
 * style listeners as VALIDATE and FOCUS_GAINED through fireListeners. isValid then checks for
 * emptiness and, for integer or float parameters, the number format.
 */
package com.ibm.rsaz.analysis.core.ui.styleparameter;

import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * <p> 
 * Multi line text field parameter style
 * <p>
 *
 */
public class MultitextAnaylsisParameterStyle extends AbstractAnalysisParameterStyle	implements KeyListener, ModifyListener, FocusListener {

	private Text t;

	public Control createStyleViewer(Composite parent) {
		// Without a label nothing is created and null is returned, and getEditControl returns the
		// same null later.
		if(getParameter().getLabel() != null) {
			// label line
			new Label(parent, SWT.NULL).setText(TextProcessor.process(getParameter().getLabel()));

			// text field
			t = new Text(parent, SWT.MULTI|SWT.BORDER|SWT.V_SCROLL|SWT.H_SCROLL);
			t.addModifyListener(this);
			t.addFocusListener(this);
			final GridData gd = new GridData(GridData.FILL_HORIZONTAL);
			// The height hint of 80 pixels keeps several lines visible, while FILL_HORIZONTAL lets
			// the width follow the parent's grid column.
			gd.heightHint = 80;
			t.setLayoutData(gd);
		}
		return t;
	}

	public Control getEditControl() {
		return t;
	}
	
	public void updateParameterValue(){
		if(t!=null) {
			getParameter().setValue(t.getText());
		}
	}
	
	public void updateEditField() {
		if(t!=null) {
			t.setText(getParameter().getLocalizedValue());
		}
	}
	
	public boolean isValid() {
		if(t!=null) {
			String value = t.getText();
			
			// empty value not allowed
			if(!getParameter().isNullAllowed() && value.length() == 0) {
				return false;
			}
			
			// The parse only tests the format and its result is dropped: for an integer parameter
			// "42" passes, while "4.2" throws NumberFormatException, so false is returned.
			if(value.length() > 0) {
				try {
					if(getParameter().isIntegerType()) {
						Integer.parseInt(value);
					} else if(getParameter().isFloatType()) {
						Float.parseFloat(value);
					}
					return true;
					
				} catch(NumberFormatException e) {
					return false;
				}
			}
			// an empty value that is allowed
			return true;
		}
		return true;
	}
	
    /**
     * @see org.eclipse.swt.events.KeyListener#keyReleased(org.eclipse.swt.events.KeyEvent)
     */
    public void keyReleased(KeyEvent event) {
		fireListeners(IParameterStyleListener.VALIDATE);
    }
    
    /**
     * @see org.eclipse.swt.events.KeyListener#keyPressed(org.eclipse.swt.events.KeyEvent)
     */
    public void keyPressed(KeyEvent event) {
	}
    
    /**
     * @see org.eclipse.swt.events.ModifyListener#modifyText(org.eclipse.swt.events.ModifyEvent)
     */
    public void modifyText(ModifyEvent e) {
        fireListeners(IParameterStyleListener.VALIDATE);
    }
    
    /**
     * @see org.eclipse.swt.events.FocusListener#focusGained(org.eclipse.swt.events.FocusEvent)
     */
	public void focusGained(FocusEvent e) {
		fireListeners(IParameterStyleListener.FOCUS_GAINED);
	}

    /**
     * @see org.eclipse.swt.events.FocusListener#focusLost(org.eclipse.swt.events.FocusEvent)
     */
	public void focusLost(FocusEvent e) {}
}
