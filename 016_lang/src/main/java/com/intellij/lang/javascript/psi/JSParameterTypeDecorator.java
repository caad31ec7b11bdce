/*
 * Extends a parameter item with a copy operation that rewrites its types through a mapping
 * function, an explicit-declaration flag and a resolvedHashCode value; the deprecated getType just
 * returns getSimpleType.
 */
package com.intellij.lang.javascript.psi;

import com.intellij.util.Function;

import org.jetbrains.annotations.NotNull;

public interface JSParameterTypeDecorator extends JSParameterItem {
  @Deprecated
  default JSType getType() {
    return getSimpleType();
  }

  @NotNull
  JSParameterTypeDecorator copyTypeHierarchy(@NotNull Function<JSType, JSType> typeMapping);

  boolean isExplicitlyDeclared();

  int resolvedHashCode();
}
