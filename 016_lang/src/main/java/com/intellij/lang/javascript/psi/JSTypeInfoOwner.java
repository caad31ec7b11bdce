/*
 * Gives a nullable JSType; requiresTypeChecking defaults to true.
 */
package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.Nullable;

public interface JSTypeInfoOwner {

  @Nullable
  JSType getJSType();

  default boolean requiresTypeChecking() {
    return true;
  }
}
