package com.ibm.rsaz.analysis.core.ui.internal.launch;

import com.ibm.rsaz.analysis.core.ui.UIMessages;

import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * This class creates the main part.
 */
public class MainComposite extends Composite {

    /** The configuration element */
    private Text element;
    
    /** The description element */
    private Text description;
    
    /**
     * Constructor
     * @param parent the parent of the main part.
     */
    public MainComposite(final Composite parent) {
        super(parent, SWT.NONE);
        // Object layout
        super.setLayoutData(new GridData(GridData.FILL_BOTH));
        super.setLayout(new GridLayout(1, false));
        // Descriptive part
        new Label(this, SWT.NONE).setText(TextProcessor.process(UIMessages.provider_tab_configuration_main_item));
        // Read-only, so the user can see and copy the value but not edit it.
        this.element = new Text(this, SWT.BORDER | SWT.READ_ONLY);
        this.element.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        new Label(this, SWT.NONE).setText(TextProcessor.process(UIMessages.provider_tab_configuration_main_description));
        // The description wraps and scrolls vertically, and unlike the single-line field above it
        // takes the remaining height.
        this.description = new Text(this, SWT.BORDER | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);
        this.description.setLayoutData(new GridData(GridData.FILL_BOTH));
    }
    
    /**
     * Sets the element in the text field.
     * @param s the text.
     */
    public void setElement(String s) {
       this.element.setText(s); 
    }
    
    /**
     * Sets the description in the text field.
     * @param s the text.
     */
    public void setDescription(String s) {
        this.description.setText(s); 
    }
}
