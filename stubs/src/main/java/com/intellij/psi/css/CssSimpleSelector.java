// Stand-in for the host IDE's CSS plug-in: a simple selector: an element name and its class, id, attribute and pseudo suffixes.
package com.intellij.psi.css;

public interface CssSimpleSelector extends CssElement {
  /** The class, id, attribute and pseudo selectors (and a dialect's) after the element name. */
  CssSelectorSuffix[] getSelectorSuffixes();
}
