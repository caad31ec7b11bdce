package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.Nullable;

/**
 * A property of an object literal.
 */
public interface JSProperty extends JSNamedElement {
  /** The value after the colon (for a shorthand property, the name read as a reference); null for a method. */
  @Nullable
  JSExpression getValue();
}
