package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A function as its callers see it.
 */
public interface JSFunctionItem extends JSElementBase {
  boolean isGetProperty();

  boolean isSetProperty();

  /** The parameters (a TypeScript function's leading "this" one left out). */
  @NotNull
  JSParameterListElement[] getParameters();

  /** The parameters that are variables (not destructuring patterns). */
  @NotNull
  default JSParameter[] getParameterVariables() {
    // Keeps the order; destructuring parameters are skipped, so indexes can differ from
    // getParameters.
    java.util.List<JSParameter> result = new java.util.ArrayList<>();
    for (JSParameterListElement parameter : getParameters()) {
      if (parameter instanceof JSParameter) result.add((JSParameter)parameter);
    }
    return result.toArray(new JSParameter[0]);
  }

  /** The declared return type (a type annotation or a doc comment's), or null. */
  @Nullable
  JSType getReturnType();

  /** Whether it overrides a super class's function ("override" before it). */
  default boolean isOverride() {
    // Reads the modifier only: no super class is searched, and no attribute list means false.
    com.intellij.lang.javascript.psi.ecmal4.JSAttributeList list = getAttributeList();
    return list != null && list.hasModifier(com.intellij.lang.javascript.psi.ecmal4.JSAttributeList.ModifierType.OVERRIDE);
  }
}
