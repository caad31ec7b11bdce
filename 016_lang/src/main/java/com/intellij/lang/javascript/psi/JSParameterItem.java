/*
 * Describes one parameter: its name, simple type, an inferred type, rest and optional flags, and a
 * type decorator.
 */
package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface JSParameterItem {

  /**
   * A shared zero-length array for callers that have no parameters to return.
   */
  JSParameterItem[] EMPTY_ARRAY = new JSParameterItem[0];

  @Nullable
  String getName();

  @Nullable
  JSType getSimpleType();

  /**
   * Falls back to the simple type unless an implementation overrides it.
   */
  @Nullable
  default JSType getInferredType() {
    return getSimpleType();
  }

  boolean isRest();

  boolean isOptional();

  @NotNull
  JSParameterTypeDecorator getTypeDecorator();
}
