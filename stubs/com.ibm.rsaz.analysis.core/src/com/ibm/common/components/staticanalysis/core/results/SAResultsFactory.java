// Stand-in for the core plug-in com.ibm.rsaz.analysis.core, which no registry serves: a small working replacement.
package com.ibm.common.components.staticanalysis.core.results;

import com.ibm.common.components.staticanalysis.core.exceptions.SAResultException;
import com.ibm.common.components.staticanalysis.internal.core.results.exporters.SAResultCSVExporter;
import com.ibm.rsaz.analysis.core.CoreMessages;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads results files, as written by the results and CSV exporters.
 */
public class SAResultsFactory {

	private static final SAResultsFactory INSTANCE = new SAResultsFactory();

	/**
	 * The results read from files: per rule id, its results as resource path, line, start, length and visibility.
	 */
	public static class SAResult implements ISAResult {
		private String name;
		private long timestamp;
		private final Map<String, List<String[]>> results = new LinkedHashMap<String, List<String[]>>();

		@Override
		public String getName() {
			return name;
		}

		@Override
		public long getTimestamp() {
			return timestamp;
		}

		/**
		 * @return the results of each rule, by rule id
		 */
		public Map<String, List<String[]>> getResults() {
			return results;
		}

		private void add(String rule, String[] row) {
			List<String[]> list = results.computeIfAbsent(rule, k -> new ArrayList<String[]>());
			if (row[0].length() > 0) {
				list.add(row);
			}
		}
	}

	public static SAResultsFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * @param filePaths the files
	 * @return their results
	 * @throws SAResultException when a file is no results file
	 */
	public ISAResult createResult(List<String> filePaths) throws SAResultException {
		SAResult result = new SAResult();
		for (String path : filePaths) {
			try {
				if (path.endsWith(SAResultCSVExporter.getExtension())) {
					readCSV(path, result);
				} else {
					readXML(path, result);
				}
			} catch (Exception e) {
				throw new SAResultException(NLS.bind(CoreMessages.import_file_error, path), e);
			}
		}
		return result;
	}

	private static void readXML(String path, SAResult result) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path)).getDocumentElement();
		if (!"saresult".equals(root.getNodeName())) { //$NON-NLS-1$
			throw new IllegalArgumentException(root.getNodeName());
		}
		result.name = root.getAttribute("name"); //$NON-NLS-1$
		result.timestamp = Long.parseLong(root.getAttribute("timestamp")); //$NON-NLS-1$
		NodeList rules = root.getElementsByTagName("rule"); //$NON-NLS-1$
		for (int i = 0; i < rules.getLength(); i++) {
			Element rule = (Element) rules.item(i);
			result.add(rule.getAttribute("id"), new String[] { "" }); //$NON-NLS-1$ //$NON-NLS-2$
			NodeList found = rule.getElementsByTagName("result"); //$NON-NLS-1$
			for (int j = 0; j < found.getLength(); j++) {
				Element e = (Element) found.item(j);
				result.add(rule.getAttribute("id"), new String[] { e.getAttribute("resource"), e.getAttribute("line"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						e.getAttribute("start"), e.getAttribute("length"), e.getAttribute("visible") }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		}
	}

	private static void readCSV(String path, SAResult result) throws Exception {
		List<String> lines = Files.readAllLines(new File(path).toPath(), StandardCharsets.UTF_8);
		if (lines.isEmpty() || !SAResultCSVExporter.HEADER.equals(lines.get(0))) {
			throw new IllegalArgumentException(SAResultCSVExporter.HEADER);
		}
		for (String line : lines.subList(1, lines.size())) {
			List<String> fields = split(line);
			result.name = fields.get(0);
			result.timestamp = Long.parseLong(fields.get(1));
			result.add(fields.get(2), fields.subList(3, 8).toArray(new String[5]));
		}
	}

	private static List<String> split(String line) {
		List<String> fields = new ArrayList<String>();
		StringBuilder field = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			if (c == '"' && quoted && i + 1 < line.length() && line.charAt(i + 1) == '"') {
				field.append(c);
				i++;
			} else if (c == '"') {
				quoted = !quoted;
			} else if (c == ',' && !quoted) {
				fields.add(field.toString());
				field.setLength(0);
			} else {
				field.append(c);
			}
		}
		fields.add(field.toString());
		return fields;
	}
}
