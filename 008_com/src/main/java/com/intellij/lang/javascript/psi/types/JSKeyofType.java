package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import org.jetbrains.annotations.NotNull;

/** The type "keyof T": the names of T's members; T is the referenced type. */
public interface JSKeyofType extends JSType {
  /**
   * The T of "keyof T"; never null.
   */
  @NotNull
  JSType getReferencedType();
}
