// Stand-in for the host IDE's CSS plug-in: a value: terms with their separators.
package com.intellij.psi.css;

public interface CssTermList extends CssElement {
  CssTerm[] getTerms();
}
