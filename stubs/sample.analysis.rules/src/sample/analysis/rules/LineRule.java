// Sample rules: the stand-in for the rule plug-ins a user installs.
package sample.analysis.rules;

import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;

/**
 * A rule that checks the lines of .java files, one by one.
 */
public abstract class LineRule extends AbstractAnalysisRule {

	@Override
	public void analyze(AnalysisHistory history, IFile file) throws CoreException {
		if (!"java".equals(file.getFileExtension())) { //$NON-NLS-1$
			return;
		}
		int offset = 0;
		int lineNumber = 1;
		for (String line : read(file).split("\n", -1)) { //$NON-NLS-1$
			String text = line.endsWith("\r") ? line.substring(0, line.length() - 1) : line; //$NON-NLS-1$
			int[] found = find(text);
			if (found != null) {
				addResult(history, file, lineNumber, offset + found[0], found[1]);
			}
			offset += line.length() + 1;
			lineNumber++;
		}
	}

	/**
	 * @param file a file
	 * @return its text
	 * @throws CoreException when it cannot be read
	 */
	static String read(IFile file) throws CoreException {
		try {
			return new String(file.readAllBytes(), file.getCharset());
		} catch (java.io.UnsupportedEncodingException e) {
			return new String(file.readAllBytes());
		}
	}

	/**
	 * @param line a line, without its end
	 * @return the offset in the line and the length of the problem found, or null
	 */
	protected abstract int[] find(String line);
}
