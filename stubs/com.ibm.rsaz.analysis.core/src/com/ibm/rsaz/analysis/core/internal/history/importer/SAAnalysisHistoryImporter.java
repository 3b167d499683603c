// Stand-in for the core plug-in com.ibm.rsaz.analysis.core, which no registry serves: a small working replacement.
package com.ibm.rsaz.analysis.core.internal.history.importer;

import com.ibm.common.components.staticanalysis.core.exceptions.SAResultException;
import com.ibm.common.components.staticanalysis.core.results.ISAResult;
import com.ibm.common.components.staticanalysis.core.results.SAResultsFactory;
import com.ibm.rsaz.analysis.core.CoreMessages;
import com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.history.AnalysisHistoryElement;
import com.ibm.rsaz.analysis.core.history.AnalysisHistoryFactory;
import com.ibm.rsaz.analysis.core.internal.history.importer.exception.SAAnalysisHistoryImporterException;
import com.ibm.rsaz.analysis.core.logging.Log;
import com.ibm.rsaz.analysis.core.manager.AnalysisProviderManager;
import com.ibm.rsaz.analysis.core.result.BasicCodeReviewResult;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.osgi.util.NLS;

/**
 * Turns saved results into histories: their rules, found by id among the installed ones, with their categories and
 * providers, and their results with a marker on each file that exists.
 */
public class SAAnalysisHistoryImporter {

	private static final SAAnalysisHistoryImporter INSTANCE = new SAAnalysisHistoryImporter();

	public static SAAnalysisHistoryImporter getInstance() {
		return INSTANCE;
	}

	/**
	 * @param result a result read from a file
	 * @return the history made from it, in the history list
	 * @throws SAAnalysisHistoryImporterException when none of its rules is installed
	 */
	public AnalysisHistory importHistory(ISAResult result) throws SAAnalysisHistoryImporterException {
		AnalysisHistory history = null;
		Map<AbstractAnalysisElement, AnalysisHistoryElement> nodes = new HashMap<AbstractAnalysisElement, AnalysisHistoryElement>();
		for (Map.Entry<String, List<String[]>> entry : ((SAResultsFactory.SAResult) result).getResults().entrySet()) {
			AbstractAnalysisElement rule = AnalysisProviderManager.getInstance().getAnalysisElement(entry.getKey());
			if (!(rule instanceof AbstractAnalysisRule)) {
				continue;
			}
			if (history == null) {
				history = AnalysisHistoryFactory.instance().addHistory(result.getName(), result.getTimestamp());
			}
			getNode(history, rule, nodes);
			for (String[] row : entry.getValue()) {
				IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(row[0]));
				BasicCodeReviewResult found = new BasicCodeReviewResult((AbstractAnalysisRule) rule, file, Integer.parseInt(row[1]),
						Integer.parseInt(row[2]), Integer.parseInt(row[3]));
				try {
					if (file.exists()) {
						found.createMarker(history);
					}
				} catch (CoreException e) {
					Log.severe(row[0], e);
				}
				// a fixed result keeps only the handle of the marker made above, which is deleted
				found.setVisible(Boolean.parseBoolean(row[4]));
				history.addResult(found);
			}
		}
		if (history == null) {
			throw new SAAnalysisHistoryImporterException(NLS.bind(CoreMessages.import_no_rules, result.getName()));
		}
		return history;
	}

	private static AnalysisHistoryElement getNode(AnalysisHistory history, AbstractAnalysisElement element, Map<AbstractAnalysisElement, AnalysisHistoryElement> nodes) {
		AnalysisHistoryElement node = nodes.get(element);
		if (node == null) {
			// 1 = provider, the top of a history
			AnalysisHistoryElement parent = element.getElementType() == 1 ? null : getNode(history, element.getOwner(), nodes);
			node = new AnalysisHistoryElement(history, parent, element);
			nodes.put(element, node);
		}
		return node;
	}

	/**
	 * Reads the histories saved by earlier sessions, oldest first, and keeps each file under its new history's id.
	 */
	public void importAllHistory() {
		File[] files = AnalysisHistoryFactory.instance().getHistoryFolder().listFiles();
		if (files == null) {
			return;
		}
		Arrays.sort(files);
		for (File file : files) {
			try {
				AnalysisHistory history = importHistory(SAResultsFactory.getInstance().createResult(Arrays.asList(file.getPath())));
				file.renameTo(AnalysisHistoryFactory.instance().getHistoryFile(history));
			} catch (SAResultException | SAAnalysisHistoryImporterException e) {
				Log.severe(file.getPath(), e);
			}
		}
	}
}
