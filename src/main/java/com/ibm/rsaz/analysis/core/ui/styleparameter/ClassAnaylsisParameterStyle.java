/*
 * Shows a label, a text field and a browse button so the user can type or pick a Java type name
 * for an analysis parameter. The browse button opens the JDT type selection dialog over the
 * workspace and writes the chosen type's fully qualified name into the field. Text edits and focus
 * changes are passed on to registered style listeners as VALIDATE or FOCUS_GAINED events. The
 * parameter must be set before createStyleViewer, which reads its label; if that label is null no
 * widgets are built and the value methods do nothing, while isValid reports true.
 */
package com.ibm.rsaz.analysis.core.ui.styleparameter;

import com.ibm.rsaz.analysis.core.logging.Log;
import com.ibm.rsaz.analysis.core.ui.UIMessages;

import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.ui.IJavaElementSearchConstants;
import org.eclipse.jdt.ui.JavaUI;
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
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.SelectionDialog;

/**
 * Implements the SWT listener interfaces itself so the one instance can be registered on its own
 * widgets; each callback becomes an event fired on the listeners held by the base class.
 */
public class ClassAnaylsisParameterStyle extends AbstractAnalysisParameterStyle implements KeyListener, ModifyListener, FocusListener, SelectionListener{
	
	/**
	 * Holds the type name the user types or picks; stays null until createStyleViewer runs with a
	 * non-null label.
	 */
	private Text classText;

	private Button browseButton;

	/**
	 * @see com.ibm.rsaz.analysis.core.ui.styleparameter.AbstractAnalysisParameterStyle#createStyleViewer(org.eclipse.swt.widgets.Composite)
	 */
	public Control createStyleViewer(Composite parent) {
		// Without a label nothing is built and null is returned, so callers must accept a null
		// control.
		if(getParameter().getLabel() != null){
			Label label = new Label(parent, SWT.NONE);
			// TextProcessor.process adds directional markers so the label displays correctly in
			// bidirectional locales.
			label.setText(TextProcessor.process(getParameter().getLabel()));

			Composite innerComp = new Composite(parent, SWT.NONE);
			innerComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			innerComp.setLayout(new GridLayout(2, false));

			classText = new Text(innerComp, SWT.BORDER);
			classText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			classText.addModifyListener(this);
			classText.addFocusListener(this);
			
			browseButton = new Button(innerComp, SWT.PUSH);
			browseButton.setText(UIMessages.action_browse);
			browseButton.addSelectionListener(this);
		}
		return classText;
	}

	/**
	 * @return the underlying {@link Text} class backing this style
	 */
	public Control getEditControl() {
		return classText;
	}

	/**
	 * @see com.ibm.rsaz.analysis.core.ui.styleparameter.AbstractAnalysisParameterStyle#updateParameterValue()
	 */
	public void updateParameterValue() {
		// Stores the raw field text, including an empty string, whether or not the field is
		// enabled.
		if(classText != null)
			getParameter().setValue(classText.getText());
	}

	/**
	 * @see com.ibm.rsaz.analysis.core.ui.styleparameter.AbstractAnalysisParameterStyle#updateEditField()
	 */
	public void updateEditField() {
		// Shows the parameter's localized value rather than the raw value that
		// updateParameterValue writes back.
		if(classText != null)
			classText.setText(getParameter().getLocalizedValue());
	}

	/**
	 * @see com.ibm.rsaz.analysis.core.ui.styleparameter.AbstractAnalysisParameterStyle#isValid()
	 */
	public boolean isValid() {
		if(classText != null) {
			String value = classText.getText();
			// Empty text fails only when the parameter disallows null; for example, an empty field
			// with isNullAllowed false gives false, while any non-empty text passes without
			// checking that such a type exists.
			if(!getParameter().isNullAllowed() && value.length() == 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @see org.eclipse.swt.events.KeyListener#keyReleased(org.eclipse.swt.events.KeyEvent)
	 */
	public void keyReleased(KeyEvent e) {
		this.fireListeners(IParameterStyleListener.VALIDATE);
	}
	
	/**
	 * @see org.eclipse.swt.events.KeyListener#keyPressed(org.eclipse.swt.events.KeyEvent)
	 */
	public void keyPressed(KeyEvent e) {}
	
	/**
	 * @see org.eclipse.swt.events.ModifyListener#modifyText(org.eclipse.swt.events.ModifyEvent)
	 */
	public void modifyText(ModifyEvent e) {
		this.fireListeners(IParameterStyleListener.VALIDATE);
	}

	/**
	 * @see org.eclipse.swt.events.FocusListener#focusGained(org.eclipse.swt.events.FocusEvent)
	 */
	public void focusGained(FocusEvent e) {
			this.fireListeners(IParameterStyleListener.FOCUS_GAINED);
	}
	
	/**
	 * No gui actions needed on this event
	 * @see org.eclipse.swt.events.FocusListener#focusLost(org.eclipse.swt.events.FocusEvent)
	 */
	public void focusLost(FocusEvent e) {}
	
	/**
	 * This method is called during a double click and do nothing
	 * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetDefaultSelected(SelectionEvent e) {}
	
	/**
	 * Opens a type selection dialog and puts the fully qualified name of the
	 * selected type into the text field
	 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetSelected(SelectionEvent event) {
		if(event.getSource().equals(browseButton)) {
			try {
				// Searches every type in the workspace, and the final false allows only a single
				// selection.
				SelectionDialog dialog = JavaUI.createTypeDialog(classText.getShell(), 
						null, 
						SearchEngine.createWorkspaceScope(), 
						IJavaElementSearchConstants.CONSIDER_ALL_TYPES, 
						false);
				
				dialog.setTitle(UIMessages.type_dialog_title);
				dialog.setMessage(UIMessages.type_dialog_message);
				
				// Only an OK close with at least one result changes the field; setText then raises
				// modifyText and so a VALIDATE event.
				if(dialog.open() == SelectionDialog.OK) {
					Object[] types = dialog.getResult();
					if(types != null && types.length > 0)
						classText.setText(((IType) types[0]).getFullyQualifiedName());
				}
			} catch (JavaModelException e) {
				// A failure while building the dialog is logged and leaves the field unchanged.
				Log.severe(e.getLocalizedMessage(), e);
			}
		}
	}
}
