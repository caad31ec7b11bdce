/*
 * Holds an array destructuring pattern and the one element of it being resolved;
 * processDestructuringArray uses the pair to find the element's index or to tell whether it is the
 * rest element.
 */
package com.intellij.lang.javascript.psi.resolve.context;

import com.intellij.lang.javascript.psi.JSDestructuringArray;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public class JSApplyIndexedAccessElement implements JSApplyContextElement {
  @NotNull
  private final JSDestructuringArray myDestructuringArray;
  @NotNull
  private final PsiElement myArrayElement;

  public JSApplyIndexedAccessElement(@NotNull JSDestructuringArray destructuringArray, @NotNull PsiElement arrayElement) {
    myDestructuringArray = destructuringArray;
    myArrayElement = arrayElement;
  }

  @NotNull
  public PsiElement getArrayElement() {
    return myArrayElement;
  }

  @NotNull
  public JSDestructuringArray getDestructuringArray() {
    return myDestructuringArray;
  }
}
