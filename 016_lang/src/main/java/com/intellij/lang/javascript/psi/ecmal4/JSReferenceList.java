package com.intellij.lang.javascript.psi.ecmal4;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An extends or implements list.
 */
public interface JSReferenceList extends com.intellij.lang.javascript.psi.JSElement {
  @NotNull
  com.intellij.lang.javascript.psi.JSExpression[] getExpressions();

  @NotNull
  default JSReferenceListMember[] getMembers() {
    java.util.List<JSReferenceListMember> result = new java.util.ArrayList<>();
    for (com.intellij.psi.PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof JSReferenceListMember) result.add((JSReferenceListMember)child);
    }
    return result.toArray(new JSReferenceListMember[0]);
  }
}
