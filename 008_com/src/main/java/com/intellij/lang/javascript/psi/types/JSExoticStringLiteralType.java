package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import org.jetbrains.annotations.NotNull;

/**
 * A string literal type that carries more than its value (the key of a mapped or indexed type, a key tagged with the
 * declaration it names); asSimpleLiteralType gives the plain literal type of the same value.
 */
public interface JSExoticStringLiteralType extends JSType {
  /**
   * Drops the extra data but keeps the value, so the same value compares as an ordinary literal
   * type.
   */
  @NotNull
  JSStringLiteralTypeImpl asSimpleLiteralType();
}
