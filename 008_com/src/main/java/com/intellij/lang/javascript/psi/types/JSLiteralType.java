/*
 * Literal type whose widened form is its primitive type; widen ignores allowResolve and always
 * returns asPrimitiveType.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;

import org.jetbrains.annotations.NotNull;

public interface JSLiteralType extends JSType, JSUtilType, JSTypeWithWidening {

  @NotNull
  JSType asPrimitiveType();

  @Override
  default @NotNull JSType widen(boolean allowResolve) {
    return asPrimitiveType();
  }

  @Override
  @NotNull
  JSLiteralType copyWithAllowWidening(boolean allowWidening);
}
