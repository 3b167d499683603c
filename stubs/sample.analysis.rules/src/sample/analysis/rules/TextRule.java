// Sample rules: the stand-in for the rule plug-ins a user installs.
package sample.analysis.rules;

/**
 * The rule of the template "Avoid the text": finds the <code>text</code> parameter.
 */
public class TextRule extends LineRule {

	@Override
	protected int[] find(String line) {
		String text = getParameter("text").getValue(); //$NON-NLS-1$
		int index = text.isEmpty() ? -1 : line.indexOf(text);
		return index >= 0 ? new int[] { index, text.length() } : null;
	}
}
