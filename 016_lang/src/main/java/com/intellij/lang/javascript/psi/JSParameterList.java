package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A function's parameter list.
 */
public interface JSParameterList extends JSElement {
  @NotNull
  JSParameterListElement[] getParameters();

  /** The parameters that are variables (not destructuring patterns). */
  @NotNull
  default JSParameter[] getParameterVariables() {
    java.util.List<JSParameter> result = new java.util.ArrayList<>();
    // Keeps source order and skips destructuring patterns, so the result can be shorter than
    // getParameters().
    for (JSParameterListElement parameter : getParameters()) {
      if (parameter instanceof JSParameter) result.add((JSParameter)parameter);
    }
    return result.toArray(new JSParameter[0]);
  }
}
