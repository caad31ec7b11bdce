package com.intellij.lang.javascript.psi.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Syntax errors in the JavaScript tree.
 */
public final class ErrorUtil {
  private ErrorUtil() { }

  /** Whether the element is a syntax error or holds one. */
  public static boolean containsError(@NotNull PsiElement element) {
    // The instanceof test catches an element that is itself the error; the tree search finds
    // errors below it.
    return element instanceof PsiErrorElement || PsiTreeUtil.hasErrorElements(element);
  }
}
