package org.jetbrains.plugins.less.psi;

/**
 * A ruleset of LESS's own (a mixin definition): an inspection can be suppressed for it by a comment right before it.
 */
public interface LessRuleset extends LessElement {
}
