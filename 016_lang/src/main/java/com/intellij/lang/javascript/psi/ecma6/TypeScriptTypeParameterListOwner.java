package com.intellij.lang.javascript.psi.ecma6;

/**
 * A declaration that may have type parameters ("<T>").
 */
public interface TypeScriptTypeParameterListOwner extends com.intellij.lang.javascript.psi.JSElement {
  /**
   * The first list among the direct children, or null where no "<...>" is written.
   */
  @org.jetbrains.annotations.Nullable
  default TypeScriptTypeParameterList getTypeParameterList() {
    for (com.intellij.psi.PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof TypeScriptTypeParameterList) return (TypeScriptTypeParameterList)child;
    }
    return null;
  }

  /**
   * Empty, not null, when there is no list. A new zero-length array is made each time.
   */
  @org.jetbrains.annotations.NotNull
  default TypeScriptTypeParameter[] getTypeParameters() {
    TypeScriptTypeParameterList list = getTypeParameterList();
    return list != null ? list.getTypeParameters() : new TypeScriptTypeParameter[0];
  }
}
