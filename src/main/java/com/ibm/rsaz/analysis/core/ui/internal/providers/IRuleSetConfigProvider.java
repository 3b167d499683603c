/*
 * Contract keyed by a string id; one call also takes nested string lists.
 */
package com.ibm.rsaz.analysis.core.ui.internal.providers;

import java.util.List;

public interface IRuleSetConfigProvider {
	public boolean modifyRuleSet(String id, List<List<String>> referenceList);
	public boolean displaysDialog(String id);
}
