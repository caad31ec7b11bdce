package com.intellij.lang.javascript.imports;

import com.intellij.openapi.editor.Document;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/** Helpers for sorting and rewriting import declarations. */
public final class JSOptimizeImportUtil {
  private JSOptimizeImportUtil() { }

  /**
   * The comments right above the element that belong to it, first one first: each on the line before the next (no blank
   * line between).
   */
  @NotNull
  public static List<PsiElement> getPrevComments(@NotNull Document document, @NotNull PsiElement element) {
    List<PsiElement> result = new ArrayList<>();
    // line is the start line of the element, or of the comment taken last. A comment counts only
    // if it ends on that line or the one before it.
    int line = document.getLineNumber(element.getTextRange().getStartOffset());
    for (PsiElement prev = element.getPrevSibling(); prev != null; prev = prev.getPrevSibling()) {
      if (prev instanceof PsiWhiteSpace) continue;
      if (!(prev instanceof PsiComment)) break;
      int commentLine = document.getLineNumber(prev.getTextRange().getEndOffset());
      if (commentLine < line - 1) break;
      result.add(prev);
      line = document.getLineNumber(prev.getTextRange().getStartOffset());
    }
    // The comments are collected nearest first, so they are reversed into file order.
    Collections.reverse(result);
    return result;
  }
}
