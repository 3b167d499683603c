// Sample rules: the stand-in for the rule plug-ins a user installs.
package sample.analysis.rules;

/**
 * Finds blanks at the end of lines.
 */
public class TrailingWhitespaceRule extends LineRule {

	@Override
	protected int[] find(String line) {
		int end = line.length();
		while (end > 0 && Character.isWhitespace(line.charAt(end - 1))) {
			end--;
		}
		return end < line.length() ? new int[] { end, line.length() - end } : null;
	}
}
