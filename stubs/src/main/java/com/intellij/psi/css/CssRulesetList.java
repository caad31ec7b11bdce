// Stand-in for the host IDE's CSS plug-in: the list of rulesets and at-rules of a style sheet.
package com.intellij.psi.css;

public interface CssRulesetList extends CssElement {
}
