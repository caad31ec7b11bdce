package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.NotNull;

/**
 * An object literal "{ a: 1, b() {} }".
 */
public interface JSObjectLiteralExpression extends JSExpression {
  /** Its properties, methods and accessors (not the spread parts). */
  @NotNull
  JSElement[] getProperties();
}
