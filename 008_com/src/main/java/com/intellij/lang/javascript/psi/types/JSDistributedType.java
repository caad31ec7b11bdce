package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import org.jetbrains.annotations.NotNull;

/** A type that applies to each member of a union separately ("T extends U ? X : Y" over "a | b"): the distributed form. */
public interface JSDistributedType extends JSType {
  /**
   * This type applied to each union member separately; never null.
   */
  @NotNull
  JSType distributeType();
}
