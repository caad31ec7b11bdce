package com.intellij.lang.javascript.psi.types;

import org.jetbrains.annotations.NotNull;

/** The type of one literal value of a primitive type ("abc", 1, true, 1n): the value itself. */
public interface JSPrimitiveLiteralType<T> extends JSLiteralType {
  /**
   * Never null; for a string literal type, the text without the surrounding quotes.
   */
  @NotNull
  T getLiteral();
}
