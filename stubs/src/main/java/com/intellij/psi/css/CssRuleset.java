// Stand-in for the host IDE's CSS plug-in: a ruleset: a selector list and a block.
package com.intellij.psi.css;

public interface CssRuleset extends CssElement {
  CssRuleset[] EMPTY_ARRAY = new CssRuleset[0];

  CssSelectorList getSelectorList();

  default CssSelector[] getSelectors() {
    CssSelectorList list = getSelectorList();
    return list == null ? new CssSelector[0] : list.getSelectors();
  }

  /** The text of the selectors. */
  default String getPresentableText() {
    CssSelectorList list = getSelectorList();
    return list == null ? "" : list.getText().trim();
  }
}
