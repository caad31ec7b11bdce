// Stand-in for the host IDE's CSS plug-in: a string in a value or an import.
package com.intellij.psi.css;

public interface CssString extends CssElement {
  /** The string's text without its quotes. */
  String getValue();
}
