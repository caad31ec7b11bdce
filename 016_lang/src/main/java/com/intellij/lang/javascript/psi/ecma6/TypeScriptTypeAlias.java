package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "type A = T".
 */
public interface TypeScriptTypeAlias extends com.intellij.lang.javascript.psi.JSElementBase, JSTypeDeclaration, TypeScriptTypeParameterListOwner {
  /** The written type after "=". */
  @org.jetbrains.annotations.Nullable
  default JSTypeDeclaration getTypeDeclaration() {
    boolean afterEq = false;
    for (com.intellij.psi.PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child.getFirstChild() == null && "=".equals(child.getText())) afterEq = true;
      else if (afterEq && child instanceof JSTypeDeclaration) return (JSTypeDeclaration)child;
    }
    return null;
  }

  /** The type the alias stands for. */
  @org.jetbrains.annotations.Nullable
  default com.intellij.lang.javascript.psi.JSType getParsedTypeDeclaration() {
    JSTypeDeclaration declaration = getTypeDeclaration();
    return declaration != null ? declaration.getJSType() : null;
  }
}
