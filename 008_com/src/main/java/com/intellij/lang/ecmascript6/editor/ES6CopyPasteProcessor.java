package com.intellij.lang.ecmascript6.editor;

import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;

/** Where text pasted into an ES6 file goes: the element at the caret, and whether that is inside a string or a comment. */
public class ES6CopyPasteProcessor {
  /** The element at the offset (at the end of the file: the one before it), else the file itself. */
  @NotNull
  public static PsiElement getContextElementOrFile(@NotNull PsiFile file, int offset) {
    PsiElement element = file.findElementAt(offset);
    // At the file's end findElementAt gives null, so the element ending there is used instead.
    if (element == null && offset > 0) element = file.findElementAt(offset - 1);
    return element != null ? element : file;
  }

  /** Whether the offset is inside (not at the start of) a string literal or a comment. */
  public static boolean isStringLiteralOrCommentContext(@NotNull PsiFile file, int offset) {
    PsiElement element = file.findElementAt(offset);
    // At an element's first offset the caret sits before that element, so pasting right before
    // "'a'" counts as outside the string.
    if (element == null || element.getTextRange().getStartOffset() == offset) return false;
    if (PsiTreeUtil.getParentOfType(element, PsiComment.class, false) != null) return true;
    JSLiteralExpression literal = PsiTreeUtil.getParentOfType(element, JSLiteralExpression.class, false);
    // Only quoted literals count; a number literal, for example, is not a string context.
    return literal != null && literal.isQuotedLiteral();
  }
}
