// Sample rules: the stand-in for the rule plug-ins a user installs.
package sample.analysis.rules;

/**
 * Finds TODO comments.
 */
public class TodoCommentRule extends LineRule {

	@Override
	protected int[] find(String line) {
		int index = line.indexOf("TODO"); //$NON-NLS-1$
		int comment = line.indexOf("//"); //$NON-NLS-1$
		if (comment < 0) {
			comment = line.indexOf("*"); //$NON-NLS-1$
		}
		return index >= 0 && comment >= 0 && comment < index ? new int[] { index, 4 } : null;
	}
}
