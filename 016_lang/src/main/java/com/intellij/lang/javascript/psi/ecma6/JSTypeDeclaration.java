package com.intellij.lang.javascript.psi.ecma6;
import org.jetbrains.annotations.NotNull;

import com.intellij.lang.javascript.psi.JSElement;

/**
 * A type written in the code, such as a type argument.
 */
public interface JSTypeDeclaration extends JSElement {
  /** The type the declaration writes. */
  @NotNull
  com.intellij.lang.javascript.psi.JSType getJSType();
  /**
   * Shared zero-length array for owners that write no types.
   */
  JSTypeDeclaration[] EMPTY_ARRAY = new JSTypeDeclaration[0];
}
