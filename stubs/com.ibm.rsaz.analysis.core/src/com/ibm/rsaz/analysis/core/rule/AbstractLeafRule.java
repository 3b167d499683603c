// Stand-in for the core plug-in com.ibm.rsaz.analysis.core, which no registry serves: a small working replacement.
package com.ibm.rsaz.analysis.core.rule;

/**
 * A rule that is part of a {@link RuleComposite}.
 */
public abstract class AbstractLeafRule extends AbstractAnalysisRule {
}
