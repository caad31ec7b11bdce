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

  /**
   * Collects only direct children that are members, in source order; a list with none gives an
   * empty array, never null.
   */
  @NotNull
  default JSReferenceListMember[] getMembers() {
    java.util.List<JSReferenceListMember> result = new java.util.ArrayList<>();
    for (com.intellij.psi.PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof JSReferenceListMember) result.add((JSReferenceListMember)child);
    }
    return result.toArray(new JSReferenceListMember[0]);
  }

  /** The texts of the listed references ("React.Component" of "extends React.Component"). */
  @org.jetbrains.annotations.NotNull
  default String[] getReferenceTexts() {
    JSReferenceListMember[] members = getMembers();
    String[] texts = new String[members.length];
    // A member without an expression yields null here, so the array can hold null entries.
    for (int i = 0; i < members.length; i++) texts[i] = members[i].getReferenceText();
    return texts;
  }
}
