/*
 * Builds a labelled single-line text box for one analysis parameter and converts between what the
 * user types and the stored value. For integer parameters a verify listener drops non-digit input,
 * and updateParameterValue strips spaces and the locale's grouping separator, parses the text with
 * LOCALIZED_FORMAT and stores it in US number format. Floats are parsed in the localized form and
 * stored with AMERICAN_FORMAT, and any other text is processed with "." as the delimiter. Key
 * releases, text changes and focus gains fire VALIDATE or FOCUS_GAINED. isValid reads t directly,
 * so createStyleViewer must have built it first.
 */
package com.ibm.rsaz.analysis.core.ui.styleparameter;

import com.ibm.icu.text.NumberFormat;
import com.ibm.rsaz.analysis.core.AnalysisConstants;

import java.text.ParseException;
import java.util.Locale;
import java.util.regex.Pattern;

import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * <p> 
 * Single line text field parameter style
 * <p>
 *
 */
public class TextAnaylsisParameterStyle extends AbstractAnalysisParameterStyle	implements KeyListener, ModifyListener, FocusListener {

	private Text t;

	private class IntegerOnlyVerifyListener implements VerifyListener {
		public void verifyText(VerifyEvent event) {
			if(getParameter().isIntegerType()) {
				// Typing "a" into an integer field is refused while "7" is kept; control
				// characters such as Backspace stay allowed so digits can still be removed, and
				// non-integer parameters are not filtered.
				event.doit = Character.isDigit(event.character) || Character.isISOControl(event.character);
			}
		}
	}
	
	public Control createStyleViewer(Composite parent) {
		if(getParameter().getLabel() != null) {
			// label line
			new Label(parent, SWT.NULL).setText(TextProcessor.process(getParameter().getLabel()));

			// text field
			t = new Text(parent, SWT.BORDER);
			t.addKeyListener(this);
			t.addModifyListener(this);
			t.addFocusListener(this);
			
			t.addVerifyListener(new IntegerOnlyVerifyListener());
			t.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		}
		return t;
	}

	public Control getEditControl() {
		return t;
	}
	
	public void updateParameterValue(){
		if(t!=null) {
			try {
				if(getParameter().isIntegerType()) {
					String text = t.getText();
					
					text = text.replaceAll(" ", ""); //$NON-NLS-1$ //$NON-NLS-2$
					// The separator is quoted because, as a regex, a '.' would match every
					// character and erase the text. In a locale that groups with '.', "1.234"
					// becomes "1234", parses to 1234 and is stored as "1,234" by the US number
					// format.
					text = text.replaceAll(Pattern.quote(String.valueOf(AnalysisConstants.LOCALIZED_FORMAT.getDecimalFormatSymbols().getGroupingSeparator())), ""); //$NON-NLS-1$
					getParameter().setValue(NumberFormat.getNumberInstance(Locale.US).format(AnalysisConstants.LOCALIZED_FORMAT.parseObject( text )));
				} else if(getParameter().isFloatType()) {
					// This changes the shared LOCALIZED_FORMAT object, so later formatting through
					// it also keeps at least one fraction digit.
					AnalysisConstants.LOCALIZED_FORMAT.setMinimumFractionDigits(1);
					getParameter().setValue(AnalysisConstants.AMERICAN_FORMAT.format(AnalysisConstants.LOCALIZED_FORMAT.parseObject(t.getText())));
				} else 	{
					getParameter().setValue(TextProcessor.process(t.getText(), ".")); //$NON-NLS-1$
				}
				
			} catch (ParseException e) {
				// Text that does not parse, such as "abc" in a float field, is stored as it is
				// after TextProcessor handling, not rejected.
				getParameter().setValue(TextProcessor.process(t.getText(), ".")); //$NON-NLS-1$
			}
			
		}
	}
	
	public void updateEditField() {
		if(t!=null) {
			t.setText(getParameter().getLocalizedValue());
		}
	}
	
	public boolean isValid() {
		String value = t.getText();
		
		// empty value not allowed
		if(!getParameter().isNullAllowed() && value.length() == 0) {
			return false;
		}
		
		// The checks use Format.parse, which needs only the start of the text to be a number: for
		// a float parameter "12abc" passes, while "abc" throws ParseException and gives false.
		if(value.length() > 0) {
			try {
				if(getParameter().isIntegerType()) {
					AnalysisConstants.AMERICAN_FORMAT.parse(value);
				} else if(getParameter().isFloatType()) {
					AnalysisConstants.LOCALIZED_FORMAT.parse(value);
				}
				return true;
				
			} catch(NumberFormatException e) {
				return false;
			} catch (ParseException e) {
				return false;
			}
		}
		// an empty value that is allowed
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
