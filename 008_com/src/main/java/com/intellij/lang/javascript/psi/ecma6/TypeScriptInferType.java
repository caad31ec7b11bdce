package com.intellij.lang.javascript.psi.ecma6;

import org.jetbrains.annotations.Nullable;

/**
 * An "infer U" in the test type of a conditional type: it declares the type parameter U.
 */
public interface TypeScriptInferType extends TypeScriptType, TypeScriptGenericOrMappedTypeParameter {
  /** The name of the declared type parameter ("U"), or null. */
  @Nullable
  String getVariableName();
}
