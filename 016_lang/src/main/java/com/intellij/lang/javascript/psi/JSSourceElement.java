package com.intellij.lang.javascript.psi;

/**
 * An element that stands at statement level in a file or block: what a statements range holds.
 */
public interface JSSourceElement extends JSElement {
  /**
   * Shared zero-length array for results with no elements.
   */
  JSSourceElement[] EMPTY_ARRAY = new JSSourceElement[0];
}
