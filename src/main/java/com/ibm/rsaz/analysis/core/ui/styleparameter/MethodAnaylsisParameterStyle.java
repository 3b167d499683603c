package com.ibm.rsaz.analysis.core.ui.styleparameter;

import com.ibm.rsaz.analysis.core.logging.Log;
import com.ibm.rsaz.analysis.core.ui.UIMessages;

import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.ui.JavaElementLabelProvider;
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
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.dialogs.SelectionDialog;

/**
 * Field plus a two-step browse: pick a type, then one of its methods. Subclasses decide the text
 * written into the field through getFormattedMethodString.
 */
public abstract class MethodAnaylsisParameterStyle extends AbstractAnalysisParameterStyle implements KeyListener, ModifyListener, FocusListener, SelectionListener{

	private Text text;

	private Button browseButton;

	/**
	 * @see com.ibm.rsaz.analysis.core.ui.styleparameter.AbstractAnalysisParameterStyle#createStyleViewer(org.eclipse.swt.widgets.Composite)
	 */
	public Control createStyleViewer(Composite parent) {
		// Without a label text stays null; isValid then returns true, and the update methods do
		// nothing.
		if(getParameter().getLabel() != null){
			Label label = new Label(parent, SWT.NONE);
			label.setText(TextProcessor.process(getParameter().getLabel()));

			Composite innerComp = new Composite(parent, SWT.NONE);
			innerComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			innerComp.setLayout(new GridLayout(2, false));

			text = new Text(innerComp, SWT.BORDER);
			text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			// Only modify and focus listeners are attached, so edits reach listeners through
			// modifyText.
			text.addModifyListener(this);
			text.addFocusListener(this);
			
			browseButton = new Button(innerComp, SWT.PUSH);
			browseButton.setText(UIMessages.action_browse);
			browseButton.addSelectionListener(this);
		}
		return text;
	}

	/**
	 * @return the underlying {@link Text} class backing this style
	 */
	public Control getEditControl() {
		return text;
	}

	/**
	 * @see com.ibm.rsaz.analysis.core.ui.styleparameter.AbstractAnalysisParameterStyle#updateParameterValue()
	 */
	public void updateParameterValue() {
		// Written back even when the field is disabled.
		if(text != null)
			getParameter().setValue(text.getText());
	}

	/**
	 * @see com.ibm.rsaz.analysis.core.ui.styleparameter.AbstractAnalysisParameterStyle#updateEditField()
	 */
	public void updateEditField() {
		// Shows the localized value, while updateParameterValue stores the raw text.
		if(text != null)
			text.setText(getParameter().getLocalizedValue());
	}

	/**
	 * @see com.ibm.rsaz.analysis.core.ui.styleparameter.AbstractAnalysisParameterStyle#isValid()
	 */
	public boolean isValid() {
		// With no field the style counts as valid.
		if(text != null) {
			String value = text.getText();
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
	 * Prompts the user to select a class first and then presents them with a 
	 * dialog listing the methods found in the selected class.  Upon method
	 * selection, this method sets the value of this style to the corresponding
	 * formatted method name.
	 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetSelected(SelectionEvent event) {
		if(event.getSource().equals(browseButton)) {
			try {
				SelectionDialog typeDialog = JavaUI.createTypeDialog(text.getShell(), 
						null, 
						SearchEngine.createWorkspaceScope(), 
						IJavaElementSearchConstants.CONSIDER_ALL_TYPES, 
						false);
				
				typeDialog.setTitle(UIMessages.type_dialog_title);
				typeDialog.setMessage(UIMessages.type_dialog_message);
				
				if(typeDialog.open() == SelectionDialog.OK) {
					Object[] types = typeDialog.getResult();
					// Stays null if the type dialog returned nothing. The method dialog then gets
					// a null input, and MethodContentProvider lists no methods.
					IType type = null;
					if(types != null && types.length > 0)
						type = (IType) typeDialog.getResult()[0];

					// The content provider reports no children, so this tree shows a flat list of
					// methods.
					ElementTreeSelectionDialog methodDialog = new ElementTreeSelectionDialog(text.getShell(), new JavaElementLabelProvider(), new MethodContentProvider());
					methodDialog.setTitle(UIMessages.method_dialog_title);
					methodDialog.setMessage(UIMessages.method_dialog_message);
					methodDialog.setInput(type);
					// Cancelling the method dialog leaves the field unchanged. Only the first
					// selected method is used.
					if(methodDialog.open() == SelectionDialog.OK) {
						Object[] methods = methodDialog.getResult();
						
						if(methods != null && methods.length > 0) {
							IMethod method = (IMethod) methods[0];
							// setText fires modifyText, which sends VALIDATE.
							text.setText(getFormattedMethodString(method));
						}
					}
				}
			} catch (JavaModelException e) {
				// Errors from either dialog are logged, and the field keeps its text.
				Log.severe(e.getLocalizedMessage(), e);
			}
		}
	}
	
	/**
	 * Subclasses should format and return the string representing this
	 * object's value based on the selected method from a class
	 * @return a String representing this object's formatted value
	 */
	public abstract String getFormattedMethodString(IMethod method);
}
