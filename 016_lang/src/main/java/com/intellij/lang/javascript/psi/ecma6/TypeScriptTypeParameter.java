package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A type parameter.
 */
public interface TypeScriptTypeParameter extends com.intellij.lang.javascript.psi.JSNamedElement, TypeScriptGenericOrMappedTypeParameter {
  /**
   * A shared zero-length instance for empty results.
   */
  TypeScriptTypeParameter[] EMPTY_ARRAY = new TypeScriptTypeParameter[0];

  /** The id the parameter's uses are substituted by. */
  @org.jetbrains.annotations.NotNull
  com.intellij.lang.javascript.psi.types.JSTypeSubstitutor.JSTypeGenericId getGenericId();

  /** The constraint "extends T", or null. */
  @org.jetbrains.annotations.Nullable
  TypeScriptType getTypeConstraint();

  /** The default "= T", or null. */
  @org.jetbrains.annotations.Nullable
  TypeScriptType getDefault();
}
