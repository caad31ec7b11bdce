package com.intellij.lang.javascript.psi;

/**
 * A statement.
 */
public interface JSStatement extends JSSourceElement {
  JSStatement[] EMPTY = new JSStatement[0];
}
