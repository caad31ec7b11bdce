// Stand-in for the host IDE's CSS plug-in: a suffix of a simple selector: a class, id, attribute or pseudo selector (or one a
// dialect adds).
package com.intellij.psi.css;

public interface CssSelectorSuffix extends CssElement {
  CssSelectorSuffix[] EMPTY_ARRAY = new CssSelectorSuffix[0];
}
