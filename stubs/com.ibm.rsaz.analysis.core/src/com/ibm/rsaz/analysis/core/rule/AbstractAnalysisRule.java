// Stand-in for the core plug-in com.ibm.rsaz.analysis.core, which no registry serves: a small working replacement.
package com.ibm.rsaz.analysis.core.rule;

import com.ibm.rsaz.analysis.core.AnalysisCorePlugin;
import com.ibm.rsaz.analysis.core.CoreMessages;
import com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement;
import com.ibm.rsaz.analysis.core.element.AnalysisParameter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.logging.Log;
import com.ibm.rsaz.analysis.core.quickfix.IAnalysisQuickFix;
import com.ibm.rsaz.analysis.core.result.BasicCodeReviewResult;
import com.ibm.rsaz.analysis.core.result.ResourceAnalysisResult;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

/**
 * A rule of the analysis tree. A rule checks the files of an analysis one by one, see
 * {@link #analyze(AnalysisHistory, IFile)}, and has a SEVERITY parameter and its quick fixes.
 */
public abstract class AbstractAnalysisRule extends AbstractAnalysisElement {

	private static final String SEVERITY = "SEVERITY"; //$NON-NLS-1$
	private static final String QUICKFIXALL = "QUICKFIXALL"; //$NON-NLS-1$
	private static final String SEVERITY_LEVELS = "com.ibm.rsaz.analysis.core.analysisSeverityLevels"; //$NON-NLS-1$
	private static final String[] MARKERS_3 = { "Recommendation", "Warning", "Severe" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	private static final String[] MARKERS_5 = { "Info", "Minor", "Major", "Critical", "Blocker" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

	private Map<String, IAnalysisQuickFix> quickfixes = new LinkedHashMap<String, IAnalysisQuickFix>();
	private boolean quickFixAll;
	private boolean custom;

	/**
	 * Also reads the <code>quickfix</code> children and the <code>severity</code> attribute (0 to 4, default 1), and
	 * fills the choices of a QUICKFIXALL parameter with the quick-fix ids and "none".
	 */
	@Override
	public void initialize(IConfigurationElement config, AbstractAnalysisElement owner) {
		super.initialize(config, owner);
		for (IConfigurationElement fix : config.getChildren("quickfix")) { //$NON-NLS-1$
			try {
				quickfixes.put(fix.getAttribute("id"), (IAnalysisQuickFix) fix.createExecutableExtension("class")); //$NON-NLS-1$ //$NON-NLS-2$
			} catch (CoreException e) {
				Log.severe(fix.getAttribute("class"), e); //$NON-NLS-1$
			}
		}
		AnalysisParameter fixAll = getParameter(QUICKFIXALL);
		if (fixAll != null) {
			fixAll.getComboValues().addAll(quickfixes.keySet());
			fixAll.addComboValue(CoreMessages.quickfix_none);
			quickFixAll = hasQuickFixes();
		}
		String severity = config.getAttribute("severity"); //$NON-NLS-1$
		addSeverity(severity == null ? "1" : severity); //$NON-NLS-1$
	}

	/**
	 * Adds the SEVERITY parameter unless the rule has one.
	 * @param value its value, the index of a severity
	 */
	protected void addSeverity(String value) {
		if (getParameter(SEVERITY) == null) {
			AnalysisParameter severity = new AnalysisParameter();
			severity.setName(SEVERITY);
			severity.setStyle("combo"); //$NON-NLS-1$
			severity.setLabel(CoreMessages.label_parameter_severity);
			severity.setDescription(CoreMessages.label_parameter_severity_description);
			severity.setValue(value);
			getParameterList().add(severity);
		}
		updateSeverityLabels();
	}

	/**
	 * Relabels the SEVERITY choices after the number of severity levels changed.
	 */
	public void updateSeverityLabels() {
		updateSeverityLabels(getParameter(SEVERITY));
	}

	/**
	 * Relabels the choices of a SEVERITY parameter, of a rule or of a template, for the number of severity levels.
	 * @param severity the parameter, or null
	 */
	public static void updateSeverityLabels(AnalysisParameter severity) {
		if (severity == null) {
			return;
		}
		List<String> values = severity.getComboValues();
		values.clear();
		if (isFiveSeverityLevels()) {
			values.add(CoreMessages.label_parameter_severity_info);
			values.add(CoreMessages.label_parameter_severity_minor);
			values.add(CoreMessages.label_parameter_severity_major);
			values.add(CoreMessages.label_parameter_severity_critical);
			values.add(CoreMessages.label_parameter_severity_blocker);
		} else {
			values.add(CoreMessages.label_parameter_severity_recommendation);
			values.add(CoreMessages.label_parameter_severity_warning);
			values.add(CoreMessages.label_parameter_severity_severe);
		}
		int index;
		try {
			index = Integer.parseInt(severity.getValue());
		} catch (NumberFormatException e) {
			index = 0;
		}
		severity.setValue(String.valueOf(Math.min(index, values.size() - 1)));
	}

	private static boolean isFiveSeverityLevels() {
		return InstanceScope.INSTANCE.getNode(AnalysisCorePlugin.getPluginId()).getBoolean(SEVERITY_LEVELS, false);
	}

	/**
	 * @return the index of the rule's severity
	 */
	public int getSeverity() {
		AnalysisParameter severity = getParameter(SEVERITY);
		try {
			return Integer.parseInt(severity.getValue());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/**
	 * @return the marker type of the results, by severity and the number of severity levels
	 */
	public String getMarkerType() {
		String[] names = isFiveSeverityLevels() ? MARKERS_5 : MARKERS_3;
		String name = names[Math.max(0, Math.min(getSeverity(), names.length - 1))];
		return AnalysisCorePlugin.getPluginId() + ".analysis" + name + "Marker"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public int getElementType() {
		return 3;
	}

	/**
	 * @return the label where each <code>{name}</code> is replaced by the value of that parameter
	 */
	public String getLabelWithParameters() {
		String label = getLabel();
		for (AnalysisParameter parameter : getParameterList()) {
			label = label.replace('{' + parameter.getName() + '}', parameter.getLocalizedValue());
		}
		return label;
	}

	/**
	 * @return whether a user made this rule from a template
	 */
	public boolean isCustom() {
		return custom;
	}

	/**
	 * @param custom whether a user made this rule from a template
	 */
	public void setCustom(boolean custom) {
		this.custom = custom;
	}

	/**
	 * @return the ids of the quick fixes
	 */
	public Iterator<String> getQuickFixIterator() {
		return quickfixes.keySet().iterator();
	}

	/**
	 * @param id the id of a quick fix
	 * @return the quick fix, or null
	 */
	public IAnalysisQuickFix getQuickFix(String id) {
		return quickfixes.get(id);
	}

	public int getQuickFixCount() {
		return quickfixes.size();
	}

	public boolean hasQuickFixes() {
		return !quickfixes.isEmpty();
	}

	/**
	 * @return whether all results of the rule may be fixed at once
	 */
	public boolean canQuickFixAll() {
		return quickFixAll;
	}

	public void setQuickFixAll(boolean quickFixAll) {
		this.quickFixAll = quickFixAll;
	}

	/**
	 * @return the viewer that opens a result in an editor, at its marker (results of missing files have none)
	 */
	public IRuleViewer getViewer() {
		return result -> {
			try {
				IMarker marker = ((ResourceAnalysisResult) result).getMarker();
				if (marker != null) {
					IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), marker);
				}
			} catch (PartInitException e) {
				Log.severe("", e); //$NON-NLS-1$
			}
		};
	}

	/**
	 * Checks one file of the analysed resources, adding a result for each problem found with
	 * {@link #addResult(AnalysisHistory, IFile, int, int, int)}.
	 * @param history the analysis
	 * @param file the file
	 * @throws CoreException when the file cannot be read
	 */
	public abstract void analyze(AnalysisHistory history, IFile file) throws CoreException;

	/**
	 * Adds a result of this rule to the analysis, with its problem marker.
	 * @param history the analysis
	 * @param file the file
	 * @param line the line number, from 1
	 * @param start the offset of the problem in the file
	 * @param length its length
	 * @return the result
	 * @throws CoreException when the marker cannot be made
	 */
	protected BasicCodeReviewResult addResult(AnalysisHistory history, IFile file, int line, int start, int length) throws CoreException {
		BasicCodeReviewResult result = new BasicCodeReviewResult(this, file, line, start, length);
		result.createMarker(history);
		history.addResult(result);
		return result;
	}
}
