// Stand-in for the host IDE's CSS plug-in: one term of a value.
package com.intellij.psi.css;

public interface CssTerm extends CssElement {
  CssTerm[] EMPTY_ARRAY = new CssTerm[0];
}
