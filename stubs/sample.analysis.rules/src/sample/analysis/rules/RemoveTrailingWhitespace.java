// Sample rules: the stand-in for the rule plug-ins a user installs.
package sample.analysis.rules;

import com.ibm.rsaz.analysis.core.manager.AnalysisProviderManager;
import com.ibm.rsaz.analysis.core.manager.ResultEvent;
import com.ibm.rsaz.analysis.core.quickfix.AbstractAnalysisQuickFix;
import com.ibm.rsaz.analysis.core.result.AbstractAnalysisResult;
import com.ibm.rsaz.analysis.core.result.BasicCodeReviewResult;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.util.Collections;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Removes the blanks at the end of the line of a result. In preview mode it only records the change.
 */
public class RemoveTrailingWhitespace extends AbstractAnalysisQuickFix {

	@Override
	public boolean supportsQuickFixPreview() {
		return true;
	}

	@Override
	public IStatus quickfix(AbstractAnalysisResult result) {
		BasicCodeReviewResult found = (BasicCodeReviewResult) result;
		IFile file = (IFile) found.getResource();
		try {
			String before = LineRule.read(file);
			String[] lines = before.split("\n", -1); //$NON-NLS-1$
			String line = lines[found.getLineNumber() - 1];
			boolean cr = line.endsWith("\r"); //$NON-NLS-1$
			lines[found.getLineNumber() - 1] = line.stripTrailing() + (cr ? "\r" : ""); //$NON-NLS-1$ //$NON-NLS-2$
			byte[] after = String.join("\n", lines).getBytes(Charset.forName(file.getCharset())); //$NON-NLS-1$
			if (isPreviewMode()) {
				getStreamsForPreview().add(new StreamPair(new ByteArrayInputStream(file.readAllBytes()), new ByteArrayInputStream(after),
						file.getName(), file.getFileExtension(), file));
			} else {
				file.setContents(after, IResource.KEEP_HISTORY, null);
				result.setVisible(false);
				AnalysisProviderManager.getInstance().fireResultChange(new ResultEvent(0, Collections.singleton(result)));
			}
			return Status.OK_STATUS;
		} catch (CoreException e) {
			return e.getStatus();
		}
	}
}
