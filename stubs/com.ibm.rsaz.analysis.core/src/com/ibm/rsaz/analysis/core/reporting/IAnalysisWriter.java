// Stand-in for the core plug-in com.ibm.rsaz.analysis.core, which no registry serves: a small working replacement.
package com.ibm.rsaz.analysis.core.reporting;

import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.provider.AbstractAnalysisProvider;

import java.io.BufferedWriter;
import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Writes the results of a history to a file.
 */
public interface IAnalysisWriter {

	String getLabel();

	String getDescription();

	/**
	 * @return the file extension, without the dot
	 */
	String getFileType();

	/**
	 * @param monitor the progress
	 * @param writer where to write
	 * @param history the history
	 * @param provider the provider whose results are written, or null for all
	 * @param label the label of this writer
	 * @throws IOException when writing fails
	 */
	void export(IProgressMonitor monitor, BufferedWriter writer, AnalysisHistory history, AbstractAnalysisProvider provider, String label) throws IOException;
}
