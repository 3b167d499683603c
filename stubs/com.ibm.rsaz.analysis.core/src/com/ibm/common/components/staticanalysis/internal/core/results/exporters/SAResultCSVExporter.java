// Stand-in for the core plug-in com.ibm.rsaz.analysis.core, which no registry serves: a small working replacement.
package com.ibm.common.components.staticanalysis.internal.core.results.exporters;

import com.ibm.rsaz.analysis.core.CoreMessages;
import com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.provider.AbstractAnalysisProvider;
import com.ibm.rsaz.analysis.core.reporting.IAnalysisWriter;
import com.ibm.rsaz.analysis.core.result.AbstractAnalysisResult;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Writes the results of a history as comma-separated values: a row per result, and a row without resource for a
 * rule without results.
 */
public class SAResultCSVExporter implements IAnalysisWriter {

	/** The first line of the files. */
	public static final String HEADER = "name,timestamp,rule,resource,line,start,length,visible"; //$NON-NLS-1$

	/**
	 * @return the extension of CSV files, with its dot
	 */
	public static String getExtension() {
		return ".csv"; //$NON-NLS-1$
	}

	@Override
	public String getLabel() {
		return CoreMessages.exporter_csv_label;
	}

	@Override
	public String getDescription() {
		return CoreMessages.exporter_csv_description;
	}

	@Override
	public String getFileType() {
		return getExtension().substring(1);
	}

	@Override
	public void export(IProgressMonitor monitor, BufferedWriter writer, AnalysisHistory history, AbstractAnalysisProvider provider, String label) throws IOException {
		writer.write(HEADER);
		writer.newLine();
		String prefix = quote(history.getLabel()) + ',' + history.getTimestamp() + ',';
		for (AbstractAnalysisElement rule : SAResultExporter.getRules(history, provider)) {
			List<AbstractAnalysisResult> results = history.getResults(rule);
			if (results.isEmpty()) {
				writer.write(prefix + quote(rule.getId()) + ",,,,,"); //$NON-NLS-1$
				writer.newLine();
			}
			for (AbstractAnalysisResult result : results) {
				StringBuilder line = new StringBuilder(prefix).append(quote(rule.getId()));
				for (String value : SAResultExporter.getRow(result)) {
					line.append(',').append(quote(value));
				}
				writer.write(line.toString());
				writer.newLine();
			}
		}
	}

	private static String quote(String value) {
		return '"' + value.replace("\"", "\"\"") + '"'; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
