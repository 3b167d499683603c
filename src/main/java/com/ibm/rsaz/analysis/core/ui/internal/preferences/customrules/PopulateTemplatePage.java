package com.ibm.rsaz.analysis.core.ui.internal.preferences.customrules;

import com.ibm.icu.text.Collator;
import com.ibm.rsaz.analysis.core.AnalysisCorePlugin;
import com.ibm.rsaz.analysis.core.CoreMessages;
import com.ibm.rsaz.analysis.core.element.AnalysisParameter;
import com.ibm.rsaz.analysis.core.template.RuleTemplate;
import com.ibm.rsaz.analysis.core.ui.UIMessages;
import com.ibm.rsaz.analysis.core.ui.styleparameter.AbstractAnalysisParameterStyle;
import com.ibm.rsaz.analysis.core.ui.styleparameter.AnalysisParameterStyleManager;
import com.ibm.rsaz.analysis.core.ui.styleparameter.IParameterStyleListener;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The page that will populate the parameters of a template to construct the custom analysis
 */
public class PopulateTemplatePage extends WizardPage implements IParameterStyleListener {
	
	private static final String STYLE_COMBO = "combo"; //$NON-NLS-1$
	private Composite comp;
	private ScrolledComposite sComp;
	private IWizardContainer wizardContainer;
	private SelectTemplatePage templatePage;
	private RuleTemplate currentTemplate = null;
	private List<AbstractAnalysisParameterStyle> styles;
	private Text descriptionText;
	
	/**
	 * Constructor of the the page that will populate the parameters of a template to construct the custom analysis
	 * @param pageName the title of the page
	 * @param wizardContainer the container
	 * @param templatePage the page template
	 */
	protected PopulateTemplatePage(String pageName, IWizardContainer wizardContainer, SelectTemplatePage templatePage) {
		super(pageName);
		this.wizardContainer = wizardContainer;
		this.templatePage = templatePage;
	}

	@Override
	public void createControl(Composite parent) {
		
		sComp = new ScrolledComposite(parent, SWT.V_SCROLL | SWT.H_SCROLL);
		sComp.setExpandHorizontal(true);
		sComp.setExpandVertical(true);

		comp = new Composite(sComp, SWT.NONE);
		comp.setLayout(new GridLayout(1, false));

		sComp.setContent(comp);
		sComp.setMinSize(comp.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		setControl(sComp);
		setPageComplete(false);
	}

	/**
	 * Activate the page
	 */
	public void activate() {
		
		// Rebuilt on every activation. It holds only styles that have an edit control, and
		// validate() and the description display consider no others.
		styles = new ArrayList<AbstractAnalysisParameterStyle>(10);
		currentTemplate = templatePage.getRuleTemplateSelection();
		
		// Cleanup
		Control[] children = comp.getChildren();
		// Activation can run again after the user goes back and picks another template, so the
		// previous controls are disposed before rebuilding.
		for(int iCtr = 0;iCtr < children.length;iCtr++){
			children[iCtr].dispose();
		}
		
		// This must run before the parameters are read so SEVERITY gets a style of its own. It
		// adds to the template itself, so a later activation finds the name and adds nothing.
		addSeverity(currentTemplate);
		
		// Populate the parameter styles of the current template
		List<AnalysisParameter> parameters = currentTemplate.getParameters();
		for (AnalysisParameter parameter : parameters) {
			// Find the style based on the style string
			AbstractAnalysisParameterStyle style = AnalysisParameterStyleManager.getAnalysisParameterStyle(parameter.getStyle());
			// A parameter whose style string has no registered style gets no control and is never
			// validated.
			if (style != null) {
				style.setParameter(parameter);
				style.createStyleViewer(comp);
				style.addListener(this);
				if (style.getEditControl() != null) {
					styles.add(style);
				}
			}
		}
		
		// Create a label and multi-line edit field for the parameter description
		new Label(comp, SWT.NONE);
		new Label(comp, SWT.NONE).setText(TextProcessor.process(UIMessages.preference_field_category_description));
		descriptionText = new Text(comp, SWT.MULTI|SWT.V_SCROLL|SWT.BORDER|SWT.WRAP|SWT.READ_ONLY);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = 80;
		gd.widthHint = 80;
		descriptionText.setLayoutData(gd);
		
		// The new children are laid out before focus is set and the size is measured.
		comp.layout();
		setPageComplete(false);
		wizardContainer.updateButtons();
		
		// Ensure the first style is focused if it has a control
		if (styles.size() > 0) {
			Control firstControl = styles.get(0).getEditControl(); 
			if (firstControl != null) {
				firstControl.setFocus();
			}
		}
		sComp.setContent(comp);
		// The minimum size is recomputed because the children changed. Otherwise the scroll bars
		// keep the size of the previous content.
		sComp.setMinSize(comp.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		// This can complete the page at once if every field is already valid. It also completes
		// the page when no style has an edit control.
		validate();
	}

	/**
	 * Add the default severity parameter if no SEVERITY parameter is already set for this template.
	 * @param template the template to add values to
	 */
	private void addSeverity(RuleTemplate template) {
		// Look for a parameter named SEVERITY
		for (AnalysisParameter parameter : template.getParameters()) {
			// The match uses the default locale's Collator rather than String.equals.
			if (Collator.getInstance().equals("SEVERITY", parameter.getName())) { //$NON-NLS-1$
				return;
			}
		}
		
		// Construct parameter
		AnalysisParameter severityParameter = new AnalysisParameter();
		severityParameter.setName("SEVERITY"); //$NON-NLS-1$
		severityParameter.setValue("0"); //$NON-NLS-1$
		severityParameter.setStyle(STYLE_COMBO); 
		severityParameter.setType(AnalysisParameter.getTypeString());
		severityParameter.setLabel(CoreMessages.label_parameter_severity); 
		severityParameter.setDescription(CoreMessages.label_parameter_severity_description); 
		// The preference chooses five severity labels over three. When it is unset, the
		// three-label list is used.
		boolean fiveLevels = InstanceScope.INSTANCE.getNode(AnalysisCorePlugin.getPluginId()).getBoolean("com.ibm.rsaz.analysis.core.analysisSeverityLevels", false); //$NON-NLS-1$
		if (fiveLevels) {
			severityParameter.addComboValue(CoreMessages.label_parameter_severity_info); 
			severityParameter.addComboValue(CoreMessages.label_parameter_severity_minor); 
			severityParameter.addComboValue(CoreMessages.label_parameter_severity_major); 
			severityParameter.addComboValue(CoreMessages.label_parameter_severity_critical); 
			severityParameter.addComboValue(CoreMessages.label_parameter_severity_blocker);
		} else {
			severityParameter.addComboValue(CoreMessages.label_parameter_severity_recommendation); 
			severityParameter.addComboValue(CoreMessages.label_parameter_severity_warning); 
			severityParameter.addComboValue(CoreMessages.label_parameter_severity_severe);
		}
		  
		// Add the parameter
		template.addParameter(severityParameter);
		return;
	}
	
	@Override
	public void handleStyleEvent(AbstractAnalysisParameterStyle sourceStyle, int eventId) {
		if (eventId == VALIDATE) {
			validate();
		} else if (eventId == FOCUS_GAINED) {
			// Show the description of the parameter whose style raised the event
			if (styles.contains(sourceStyle)) {
				// Only tracked styles, those with an edit control, show their description.
				descriptionText.setText(sourceStyle.getParameter().getDescription());
			}
		}
	}
	
	/**
	 * Validates the fields within the page
	 */
	public void validate() {
		int validCount = 0;
		for (AbstractAnalysisParameterStyle style : styles) {
			AnalysisParameter parameter = style.getParameter();
			// Allow blank values for non-required parameters (ex: category name)
			if (!parameter.isNullAllowed()) {
				if (style.isValid()) {
					validCount++;
				}
			} else {
				if (style.isValid()) {
					style.updateParameterValue();
				}
				validCount++;
			}
		}
		// Every tracked style must count. With zero tracked styles the page is complete.
		if (validCount == styles.size()) {
			setPageComplete(true);
			wizardContainer.updateButtons();
		} else {
			setPageComplete(false);
			wizardContainer.updateButtons();
		}
	}

	/**
	 * Return the parameters (possibly default overridden) associated to the template
	 * @return the parameters
	 */
	public List<AnalysisParameter> getParameters() {
		// Be sure the parameter styles are updated
		for (AbstractAnalysisParameterStyle style : styles) {
			// Values are pushed for every style, including required ones that validate() never
			// wrote.
			style.updateParameterValue();
		}
		// This is the template's own list, including any SEVERITY parameter added during
		// activation.
		return currentTemplate.getParameters();
	}
}
