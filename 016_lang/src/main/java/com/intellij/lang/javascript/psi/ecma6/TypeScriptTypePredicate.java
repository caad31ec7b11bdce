package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

/**
 * A type predicate ("x is string", "this is Node"): the return type of a type guard function, naming the parameter (or this)
 * whose type the guard narrows to the guard type.
 */
public interface TypeScriptTypePredicate extends TypeScriptType {
  /** The named parameter ("x" of "x is string"), or "this". */
  @Nullable
  String getParameterName();

  /** The element naming the parameter. */
  @Nullable
  PsiElement getNameIdentifier();

  /** Whether the predicate is about this ("this is T"). */
  boolean isThisType();

  /** The parameter of the function whose return type the predicate is, with the predicate's name, or null. */
  @Nullable
  JSParameter getParameterMatchName();

  /** The type after "is", or null where none is written. */
  @Nullable
  JSType getGuardType();
}
