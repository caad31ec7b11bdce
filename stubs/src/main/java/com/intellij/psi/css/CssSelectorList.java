// Stand-in for the host IDE's CSS plug-in: the comma-separated selectors of a ruleset.
package com.intellij.psi.css;

public interface CssSelectorList extends CssElement {
  CssSelector[] getSelectors();
}
