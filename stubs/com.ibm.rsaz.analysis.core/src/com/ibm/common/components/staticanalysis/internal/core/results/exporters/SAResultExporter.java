// Stand-in for the core plug-in com.ibm.rsaz.analysis.core, which no registry serves: a small working replacement.
package com.ibm.common.components.staticanalysis.internal.core.results.exporters;

import com.ibm.rsaz.analysis.core.AnalysisCorePlugin;
import com.ibm.rsaz.analysis.core.CoreMessages;
import com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.provider.AbstractAnalysisProvider;
import com.ibm.rsaz.analysis.core.reporting.IAnalysisWriter;
import com.ibm.rsaz.analysis.core.result.AbstractAnalysisResult;
import com.ibm.rsaz.analysis.core.result.BasicCodeReviewResult;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Writes the results of a history as a results file, which {@link com.ibm.common.components.staticanalysis.core.results.SAResultsFactory}
 * reads back: <code>&lt;saresult name timestamp&gt;</code> with a <code>&lt;rule id&gt;</code> per rule of the analysis
 * holding its <code>&lt;result resource line start length visible/&gt;</code>.
 */
public class SAResultExporter implements IAnalysisWriter {

	/**
	 * @return the extension of results files, with its dot
	 */
	public static String getExtension() {
		return ".saresult"; //$NON-NLS-1$
	}

	@Override
	public String getLabel() {
		return CoreMessages.exporter_results_label;
	}

	@Override
	public String getDescription() {
		return CoreMessages.exporter_results_description;
	}

	@Override
	public String getFileType() {
		return getExtension().substring(1);
	}

	@Override
	public void export(IProgressMonitor monitor, BufferedWriter writer, AnalysisHistory history, AbstractAnalysisProvider provider, String label) throws IOException {
		writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"); //$NON-NLS-1$
		writer.newLine();
		writer.write("<saresult name=\"" + AnalysisCorePlugin.encodeForHTML(history.getLabel()) + "\" timestamp=\"" + history.getTimestamp() + "\">"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		writer.newLine();
		for (AbstractAnalysisElement rule : getRules(history, provider)) {
			writer.write("\t<rule id=\"" + AnalysisCorePlugin.encodeForHTML(rule.getId()) + "\">"); //$NON-NLS-1$ //$NON-NLS-2$
			writer.newLine();
			for (AbstractAnalysisResult result : history.getResults(rule)) {
				String[] row = getRow(result);
				writer.write("\t\t<result resource=\"" + AnalysisCorePlugin.encodeForHTML(row[0]) + "\" line=\"" + row[1] + "\" start=\"" + row[2] //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						+ "\" length=\"" + row[3] + "\" visible=\"" + row[4] + "\"/>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				writer.newLine();
			}
			writer.write("\t</rule>"); //$NON-NLS-1$
			writer.newLine();
		}
		writer.write("</saresult>"); //$NON-NLS-1$
		writer.newLine();
	}

	/**
	 * @param history a history
	 * @param provider a provider, or null for all
	 * @return the rules of the analysis that belong to the provider
	 */
	static List<AbstractAnalysisElement> getRules(AnalysisHistory history, AbstractAnalysisProvider provider) {
		List<AbstractAnalysisElement> rules = new ArrayList<AbstractAnalysisElement>();
		for (AbstractAnalysisElement element : history.getSelectAnalysisElements()) {
			// 3 = rule
			if (element.getElementType() == 3 && (provider == null || element.getProvider() == provider)) {
				rules.add(element);
			}
		}
		return rules;
	}

	/**
	 * @param result a result
	 * @return its resource path, line, start, length and visibility
	 */
	static String[] getRow(AbstractAnalysisResult result) {
		BasicCodeReviewResult found = (BasicCodeReviewResult) result;
		return new String[] { found.getResource().getFullPath().toString(), String.valueOf(found.getLineNumber()), String.valueOf(found.getStart()),
				String.valueOf(found.getLength()), String.valueOf(found.isVisible()) };
	}
}
