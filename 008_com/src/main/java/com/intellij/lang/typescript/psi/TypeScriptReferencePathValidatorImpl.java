package com.intellij.lang.typescript.psi;

/** The single reference path validator that the fix factory hands out. */
public final class TypeScriptReferencePathValidatorImpl implements TypeScriptReferencePathValidator {
  public static final TypeScriptReferencePathValidatorImpl INSTANCE = new TypeScriptReferencePathValidatorImpl();
}
