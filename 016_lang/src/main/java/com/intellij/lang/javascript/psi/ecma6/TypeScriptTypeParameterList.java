package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "<T, U extends X>".
 */
public interface TypeScriptTypeParameterList extends com.intellij.lang.javascript.psi.JSElement {
  /**
   * Direct children only, in order: "<T, U extends X>" gives T and U. A new array is built on
   * every call.
   */
  @org.jetbrains.annotations.NotNull
  default TypeScriptTypeParameter[] getTypeParameters() {
    java.util.List<TypeScriptTypeParameter> result = new java.util.ArrayList<>();
    for (com.intellij.psi.PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof TypeScriptTypeParameter) result.add((TypeScriptTypeParameter)child);
    }
    return result.toArray(new TypeScriptTypeParameter[0]);
  }
}
