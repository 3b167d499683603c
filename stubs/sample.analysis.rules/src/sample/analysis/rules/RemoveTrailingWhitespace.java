// Sample rules: the stand-in for the rule plug-ins a user installs.
package sample.analysis.rules;

import com.ibm.rsaz.analysis.core.manager.AnalysisProviderManager;
import com.ibm.rsaz.analysis.core.manager.ResultEvent;
import com.ibm.rsaz.analysis.core.quickfix.AbstractAnalysisQuickFix;
import com.ibm.rsaz.analysis.core.result.AbstractAnalysisResult;
import com.ibm.rsaz.analysis.core.result.BasicCodeReviewResult;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.Collections;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.source.IAnnotationModel;

/**
 * Removes the blanks at the end of the line of a result, in the file's shared document, so that an open editor and
 * the markers of the other results follow the change; the file is saved unless it had unsaved changes. In preview
 * mode it only records the change.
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
		IPath path = file.getFullPath();
		ITextFileBufferManager manager = FileBuffers.getTextFileBufferManager();
		try {
			manager.connect(path, LocationKind.IFILE, null);
			ITextFileBuffer buffer = manager.getTextFileBuffer(path, LocationKind.IFILE);
			IDocument document = buffer.getDocument();
			// the markers of the file follow the change, and are saved with it
			IAnnotationModel markers = buffer.getAnnotationModel();
			markers.connect(document);
			try {
				IRegion line = document.getLineInformation(found.getLineNumber() - 1);
				int end = line.getOffset() + document.get(line.getOffset(), line.getLength()).stripTrailing().length();
				int blanks = line.getOffset() + line.getLength() - end;
				if (isPreviewMode()) {
					String before = document.get();
					String charset = file.getCharset();
					String after = new StringBuilder(before).delete(end, end + blanks).toString();
					getStreamsForPreview().add(new StreamPair(new ByteArrayInputStream(before.getBytes(charset)),
							new ByteArrayInputStream(after.getBytes(charset)), file.getName(), file.getFileExtension(), file));
				} else {
					boolean save = !buffer.isDirty();
					document.replace(end, blanks, ""); //$NON-NLS-1$
					if (save) {
						buffer.commit(null, false);
					}
					result.setVisible(false);
					AnalysisProviderManager.getInstance().fireResultChange(new ResultEvent(0, Collections.singleton(result)));
				}
			} finally {
				markers.disconnect(document);
				manager.disconnect(path, LocationKind.IFILE, null);
			}
			return Status.OK_STATUS;
		} catch (CoreException e) {
			return e.getStatus();
		} catch (BadLocationException | UnsupportedEncodingException e) {
			return Status.error(e.getMessage(), e);
		}
	}
}
