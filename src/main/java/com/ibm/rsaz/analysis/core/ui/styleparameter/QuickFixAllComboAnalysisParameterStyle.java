package com.ibm.rsaz.analysis.core.ui.styleparameter;

import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * <p> 
 * Selection combo based on a list of values, with the exception that the value selected in the combo is propagated as a boolean to the rule
 * to drive the generation of the quick fix all element. 
 * <p>
 *
 */
public class QuickFixAllComboAnalysisParameterStyle extends ComboAnaylsisParameterStyle {
	private AbstractAnalysisRule rule;
	private static final String NONE = "None"; //$NON-NLS-1$
	public QuickFixAllComboAnalysisParameterStyle() {
		this.rule = null;
	}
	
	public QuickFixAllComboAnalysisParameterStyle(AbstractAnalysisRule rule) {
		this.rule = rule; 
	}

	public Control createStyleViewer(Composite parent) {
		if(getParameter().getLabel() != null) {
			// label line
			new Label(parent, SWT.NULL).setText(TextProcessor.process(getParameter().getLabel()));

			// combo field
			combo = new Combo(parent, SWT.READ_ONLY | SWT.BORDER);
			// Entries are added in list order, so the counter i in the loop below matches the
			// combo index.
			for(String s : getParameter().getComboValues()) {
				combo.add(s);
			}
			
			String value  = getParameter().getValue();
			if(value != null) {
				try {
					List<String> comboValues = getParameter().getComboValues();
					
					boolean foundValue = false;
					int i = 0;
					// The loop stops at the first entry equal to the stored value. If no entry
					// matches, or the value is null, the first entry is selected.
					for (Iterator<String> iterator = comboValues.iterator(); iterator.hasNext() && (!foundValue); i++ ) {
						String val = iterator.next();
						if(value.equals(val)) {
							foundValue = true;
							combo.select(i);
						}
					}

					if(!foundValue){
						// select the default value
						combo.select(0);
					}
				} catch(NumberFormatException e) {
					// select the default value
					combo.select(0);
				}
				
			} else {
				// select the default value
				combo.select(0);
			}
			combo.addModifyListener(this);
			combo.addFocusListener(this);
			combo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		}
		return combo;
	}

	@Override
	public void updateParameterValue() {
		Combo combo = (Combo)getEditControl();
		if(combo!=null) {
			// Quick fix all is turned on for any entry whose text is not exactly "None". The
			// parameter stores the selection index as a string, for example "2" for the third
			// entry, not the entry text.
			String value = combo.getText();
			rule.setQuickFixAll(!NONE.equals(value));
			getParameter().setValue(String.valueOf(combo.getSelectionIndex()));
		}
	}

	public void setRule(AbstractAnalysisRule rule) {
		this.rule = rule;
	}
}
