// Sample rules: the stand-in for the rule plug-ins a user installs.
package sample.analysis.rules;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

/**
 * Finds lines longer than the <code>maxLength</code> parameter.
 */
public class LineLengthRule extends LineRule {

	@Override
	protected int[] find(String line) {
		int max;
		try {
			max = NumberFormat.getIntegerInstance(Locale.US).parse(getParameter("maxLength").getValue()).intValue(); //$NON-NLS-1$
		} catch (ParseException e) {
			return null;
		}
		return line.length() > max ? new int[] { max, line.length() - max } : null;
	}
}
