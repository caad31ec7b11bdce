package com.intellij.lang.javascript.refactoring.rename;

import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.Nullable;

/**
 * In-place rename of JavaScript names in the editor.
 */
public class JSInplaceRenameHandler {
  /**
   * Whether a name cannot be edited in place where the caret's element has this parent: inside a comment (a JSDoc reference) or a
   * string literal, whose text is no code to edit.
   */
  public static boolean isForbiddenContextForInplace(@Nullable PsiElement parent) {
    // Non-strict, so a parent that is itself a comment counts, as does any element inside one.
    return parent instanceof JSLiteralExpression || PsiTreeUtil.getParentOfType(parent, PsiComment.class, false) != null;
  }
}
