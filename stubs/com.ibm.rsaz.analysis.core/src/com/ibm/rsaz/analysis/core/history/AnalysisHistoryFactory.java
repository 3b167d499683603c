// Stand-in for the core plug-in com.ibm.rsaz.analysis.core, which no registry serves: a small working replacement.
package com.ibm.rsaz.analysis.core.history;

import com.ibm.common.components.staticanalysis.internal.core.results.exporters.SAResultExporter;
import com.ibm.rsaz.analysis.core.AnalysisCorePlugin;
import com.ibm.rsaz.analysis.core.CoreMessages;
import com.ibm.rsaz.analysis.core.logging.Log;
import com.ibm.rsaz.analysis.core.result.AbstractAnalysisResult;
import com.ibm.rsaz.analysis.core.result.ResourceAnalysisResult;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;

/**
 * The histories of this session, newest first, and the listeners told of their changes.
 */
public class AnalysisHistoryFactory {

	private static final AnalysisHistoryFactory INSTANCE = new AnalysisHistoryFactory();

	private final List<AnalysisHistory> histories = Collections.synchronizedList(new ArrayList<AnalysisHistory>());
	private final List<AnalysisHistoryListener> listeners = new CopyOnWriteArrayList<AnalysisHistoryListener>();
	private boolean resultsLoaded;
	private long lastId;

	/**
	 * @return the factory
	 */
	public static AnalysisHistoryFactory instance() {
		return INSTANCE;
	}

	/**
	 * @return the live list of histories
	 */
	public List<AnalysisHistory> getHistoryList() {
		return histories;
	}

	/**
	 * @param id the id of a history
	 * @return the history, or null
	 */
	public AnalysisHistory getHistory(String id) {
		synchronized (histories) {
			for (AnalysisHistory history : histories) {
				if (history.getId().equals(id)) {
					return history;
				}
			}
		}
		return null;
	}

	/**
	 * Makes an empty history, labelled with the name and the time, and adds it first in the list.
	 * @param label the name of the analysis
	 * @return the history
	 */
	public AnalysisHistory createAnalysisHistory(String label) {
		long now = System.currentTimeMillis();
		return addHistory(label + " - " + new SimpleDateFormat(CoreMessages.history_timestamp_format).format(new Date(now)), now); //$NON-NLS-1$
	}

	/**
	 * Adds a new empty history first in the list.
	 * @param label its label
	 * @param timestamp when its analysis ran
	 * @return the history
	 */
	public synchronized AnalysisHistory addHistory(String label, long timestamp) {
		lastId = Math.max(lastId + 1, System.currentTimeMillis());
		AnalysisHistory history = new AnalysisHistory(String.valueOf(lastId), label, timestamp);
		histories.add(0, history);
		return history;
	}

	/**
	 * @return the folder of the state location where finished analyses are saved
	 */
	public File getHistoryFolder() {
		return AnalysisCorePlugin.getDefault().getStateLocation().append("histories").toFile(); //$NON-NLS-1$
	}

	/**
	 * @param history a history
	 * @return the file where it is saved
	 */
	public File getHistoryFile(AnalysisHistory history) {
		return new File(getHistoryFolder(), history.getId() + SAResultExporter.getExtension());
	}

	/**
	 * Saves a finished analysis as a results file, for the next sessions.
	 * @param history the history
	 */
	public void saveHistory(AnalysisHistory history) {
		getHistoryFolder().mkdirs();
		try (BufferedWriter writer = Files.newBufferedWriter(getHistoryFile(history).toPath(), StandardCharsets.UTF_8)) {
			new SAResultExporter().export(null, writer, history, null, null);
		} catch (IOException e) {
			Log.severe(history.getLabel(), e);
		}
	}

	/**
	 * Removes a history, the markers of its results and its saved file.
	 * @param history the history
	 */
	public void removeHistory(AnalysisHistory history) {
		histories.remove(history);
		getHistoryFile(history).delete();
		for (AbstractAnalysisResult result : history.getAllResults()) {
			IMarker marker = result instanceof ResourceAnalysisResult ? ((ResourceAnalysisResult) result).getMarker() : null;
			try {
				if (marker != null) {
					marker.delete();
				}
			} catch (CoreException e) {
				// the marker went with its resource
			}
		}
		fireListeners(history, 2);
	}

	public void addHistoryListener(AnalysisHistoryListener listener) {
		listeners.add(listener);
	}

	public void removeHistoryListener(AnalysisHistoryListener listener) {
		listeners.remove(listener);
	}

	/**
	 * @param history the history
	 * @param eventId 0 added, 1 done and to be selected, else changed
	 */
	public void fireListeners(AnalysisHistory history, int eventId) {
		for (AnalysisHistoryListener listener : listeners) {
			listener.historyEvent(history, eventId);
		}
	}

	/**
	 * @return whether an analysis is running
	 */
	public boolean isBusy() {
		synchronized (histories) {
			for (AnalysisHistory history : histories) {
				if (history.isBusy()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * @return whether the saved results were read in this session
	 */
	public boolean isResultsLoaded() {
		return resultsLoaded;
	}

	public void setResultsLoaded(boolean resultsLoaded) {
		this.resultsLoaded = resultsLoaded;
	}
}
