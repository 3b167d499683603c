/*
 * Presents a parameter whose value is an index into its list of combo values as a read-only
 * drop-down. The stored value is a decimal index string: it is parsed with an ICU integer format
 * and clamped to the last item, falling back to item 0 when the value is null or unparsable, and
 * updateParameterValue writes the selection index back as a string. Selection changes fire
 * VALIDATE and focus fires FOCUS_GAINED to the base class listeners.
 */
package com.ibm.rsaz.analysis.core.ui.styleparameter;

import com.ibm.icu.text.NumberFormat;

import java.text.ParseException;

import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * Represents parameter styles that are enumerated
 */
public class ComboAnaylsisParameterStyle extends AbstractAnalysisParameterStyle implements ModifyListener, FocusListener {

	/**
	 * Null until createStyleViewer runs with a non-null label, and every method here checks for
	 * that.
	 */
	protected Combo combo;

	/**
	 * @see com.ibm.rsaz.analysis.core.ui.styleparameter.AbstractAnalysisParameterStyle#createStyleViewer(org.eclipse.swt.widgets.Composite)
	 */
	public Control createStyleViewer(Composite parent) {
		if(getParameter().getLabel() != null){
			new Label(parent, SWT.NONE).setText(TextProcessor.process(getParameter().getLabel()));
			// READ_ONLY limits the user to the listed entries, so the stored value is an index and
			// never free text.
			combo = new Combo(parent, SWT.BORDER | SWT.READ_ONLY);
			
			for (String s : getParameter().getComboValues()) {
				combo.add(s);
			}
			
			String value = getParameter().getValue();
			if(value != null) {
				try {
					// NumberFormat.parse reads digits from the start of the string, so "2" or
					// "2abc" both give 2.
					int index = NumberFormat.getIntegerInstance().parse(getParameter().getValue()).intValue();
					// Clamps to the last item: a value of "7" with three entries gives min(7, 2) =
					// 2, the third entry.
					combo.select(Math.min(index, combo.getItemCount() - 1));
				} catch (NumberFormatException e) {
					combo.select(0);
				} catch (ParseException e) {
					// ICU throws ParseException when the value has no leading number, such as an
					// empty string, so the first entry is chosen.
					combo.select(0);
				}
			} else {
				combo.select(0);
			}
			
			// Listeners are attached after the initial selection, so setting it up fires no
			// VALIDATE event.
			combo.addModifyListener(this);
			combo.addFocusListener(this);
			
			combo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		}
		return combo;
	}

	/**
	 * @return the {@link Combo} that backs this style
	 */
	public Control getEditControl() {
		return combo;
	}

	/**
	 * @see com.ibm.rsaz.analysis.core.ui.styleparameter.AbstractAnalysisParameterStyle#updateParameterValue()
	 */
	public void updateParameterValue() {
		if(combo != null){
			// getSelectionIndex gives -1 when nothing is selected, which would be stored as "-1".
			getParameter().setValue(combo.getSelectionIndex()+"");
		}
	}

	/**
	 * @see com.ibm.rsaz.analysis.core.ui.styleparameter.AbstractAnalysisParameterStyle#updateEditField()
	 */
	public void updateEditField() {
		// A null value selects the first entry; otherwise the value is parsed and clamped as in
		// createStyleViewer.
		if (combo != null && getParameter().getValue() == null) {
			combo.select(0);
		} else if (combo != null) {
			try {
				int index = NumberFormat.getIntegerInstance().parse(getParameter().getValue()).intValue();
				combo.select(Math.min(index, combo.getItemCount() - 1));
			} catch (ParseException e) {
				combo.select(0);
			}
		}
	}

	/**
	 * @see com.ibm.rsaz.analysis.core.ui.styleparameter.AbstractAnalysisParameterStyle#isValid()
	 */
	public boolean isValid() {
		return true;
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
	 * No gui actions needed on this event
	 * @see org.eclipse.swt.events.FocusListener#focusLost(org.eclipse.swt.events.FocusEvent)
	 */
	public void focusLost(FocusEvent e) {}
}
