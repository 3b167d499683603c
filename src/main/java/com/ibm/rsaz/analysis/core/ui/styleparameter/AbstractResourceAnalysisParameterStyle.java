package com.ibm.rsaz.analysis.core.ui.styleparameter;

import com.ibm.rsaz.analysis.core.ui.UIMessages;

import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Text field plus Browse button. Subclasses supply only getPath, which chooses the value put into
 * the field.
 */
public abstract class AbstractResourceAnalysisParameterStyle extends AbstractAnalysisParameterStyle implements KeyListener, ModifyListener, SelectionListener, FocusListener{

	/**
	 * Visual label used to prompt for this parameter
	 */
	protected Label label;
	
	/**
	 * Visual text field used to receive user input for this style's value
	 */
	protected Text text;
	
	/**
	 * Visual button that opens a dialog for selecting a value for this style.
	 */
	protected Button browse;
	
	/**
	 * @see com.ibm.rsaz.analysis.core.ui.styleparameter.AbstractResourceAnalysisParameterStyle#createStyleViewer(org.eclipse.swt.widgets.Composite)
	 */
	public Control createStyleViewer(Composite parent) {
		
		// setParameter must have been called first, or this line throws a NullPointerException.
		String labelText = this.getParameter().getLabel();
		
		// With a null label no widgets are created and text stays null. isValid then returns
		// false, and the update methods do nothing.
		if(labelText != null) {
			label = new Label(parent, SWT.NONE);
			label.setText(TextProcessor.process(labelText));
			
			// The label and this composite fill two cells of the parent's grid; the field and the
			// button share this composite's two columns.
			Composite innerComp = new Composite(parent, SWT.NONE);
			innerComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			innerComp.setLayout(new GridLayout(2, false));
			
			text = new Text(innerComp, SWT.BORDER);
			text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			
			browse = new Button(innerComp, SWT.PUSH);
			browse.setText(UIMessages.action_browse);
			browse.setToolTipText(UIMessages.action_browse);
			
			browse.addSelectionListener(this);
			browse.addFocusListener(this);
			// Typing reaches listeners through both keyReleased and modifyText, so a single
			// keystroke can deliver VALIDATE twice.
			text.addFocusListener(this);
			text.addKeyListener(this);
			text.addModifyListener(this);
		}
		// Null when no label was given.
		return text;
	}
	
	/**
	 * @return the text field of this viewer
	 */
	public Control getEditControl() {
		return text;
	}

	public boolean isValid() {
		boolean valid = false;
		if (text != null) {
			// An empty field is valid only if the parameter allows null.
			valid = getParameter().isNullAllowed() || text.getText().length() > 0;
		}
		return valid;
	}
	
	/**
	 * @see com.ibm.rsaz.analysis.core.ui.styleparameter.AbstractResourceAnalysisParameterStyle#updateEditField()
	 */
	public void updateEditField() {
		if(text != null) {
			text.setText(getParameter().getValue());
		}
	}
	
	/**
	 * @see com.ibm.rsaz.analysis.core.ui.styleparameter.AbstractResourceAnalysisParameterStyle#updateParameterValue()
	 */
	public void updateParameterValue() {

		// A disabled field is not written back, so the parameter keeps its previous value.
		if (text != null && text.isEnabled()) {
			String value = text.getText();
			if(text == null)
				value = "";
			
			getParameter().setValue(value);
		}
	}

	/**
	 * Default selection is ignored.
	 * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetDefaultSelected(SelectionEvent e) {
		//Don't do anything for default selection for now
	}
	
	/**
	 * This method is called when a selection is made in the style
	 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetSelected(SelectionEvent e) {
		// VALIDATE is fired for any selection, including a cancelled dialog.
		if(e.getSource().equals(browse)) {
			String openedFile = getPath(text.getShell());
			// Null means the dialog was cancelled, and the field is left as it was. setText also
			// triggers modifyText, which fires VALIDATE again.
			if(openedFile != null){
				text.setText(openedFile);
			}
		}
		//notify the listeners that a change has occurred
		this.fireListeners(IParameterStyleListener.VALIDATE);
	}
	
	/**
	 * A selection dialog is opened on the user's display at the appropriate time.
	 * This method is called by the AbstractResourceAnalysisParameterStyle class when the user
	 * presses the browse button to obtain a string corresponding to their input.
	 * @param shell the shell with which the created dialog should be associated
	 * @return a {@link String} representing the file input the user made with the 
	 * selection dialog that this method opened.
	 */
	public abstract String getPath(Shell shell);

	/**
	 * @see org.eclipse.swt.events.FocusListener#focusGained(org.eclipse.swt.events.FocusEvent)
	 */
	public void focusGained(FocusEvent e) {
		// Fired for focus on either the field or the Browse button.
		this.fireListeners(IParameterStyleListener.FOCUS_GAINED);
	}
	/**
	 * No gui actions needed on this event
	 * @see org.eclipse.swt.events.FocusListener#focusLost(org.eclipse.swt.events.FocusEvent)
	 */
	public void focusLost(FocusEvent e) {}
	
	/**
	 * @see org.eclipse.swt.events.KeyListener#keyPressed(org.eclipse.swt.events.KeyEvent)
	 */
	public void keyPressed(KeyEvent e) {}

	/**
	 * @see org.eclipse.swt.events.KeyListener#keyReleased(org.eclipse.swt.events.KeyEvent)
	 */
	public void keyReleased(KeyEvent e) {
		this.fireListeners(IParameterStyleListener.VALIDATE);
	}
	
	/**
	 * @see org.eclipse.swt.events.ModifyListener#modifyText(org.eclipse.swt.events.ModifyEvent)
	 */
	public void modifyText(ModifyEvent e) {
		this.fireListeners(IParameterStyleListener.VALIDATE);
	}
}
