package com.intellij.lang.javascript.inspections;

import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Suppression of problems in JavaScript by comments: a comment before the statement that holds the problem.
 */
public final class JSInspectionSuppressor {
  private JSInspectionSuppressor() {
  }

  /** The kind of element a suppression comment of the element's problem goes before: its statement, else its file. */
  @NotNull
  public static Class<? extends PsiElement> getHolderClass(@Nullable PsiElement element) {
    // The element itself counts (not strict), so a statement is its own holder. An element outside
    // any statement, or null, falls back to the file.
    return PsiTreeUtil.getParentOfType(element, JSStatement.class, false) != null ? JSStatement.class : PsiFile.class;
  }
}
