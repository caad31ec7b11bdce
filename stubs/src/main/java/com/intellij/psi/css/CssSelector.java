// Stand-in for the host IDE's CSS plug-in: one selector: simple selectors joined by combinators.
package com.intellij.psi.css;

public interface CssSelector extends CssElement {
  CssSimpleSelector[] getSimpleSelectors();
}
