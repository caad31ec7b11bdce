package com.intellij.lang.javascript.refactoring;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Formats the place of a change after the change: made before the change (an element about to be deleted, a range about to
 * be filled), run after it.
 */
public final class FormatFixer {
  public enum Mode {
    /** Formats the element or range. */
    Reformat,
    /** Formats where the element was, after it is gone: the line break it leaves. */
    FirstLinebreak,
    /** Formats the range, leaving the white space before and after it as it is. */
    InSpecifiedRangeMakeFormatterWorkAndLeaveWsBeforeAndAfterIntact
  }

  @NotNull private final PsiFile myFile;
  @Nullable private final Document myDocument;
  @NotNull private final Mode myMode;

  private FormatFixer(@NotNull PsiFile file, @Nullable Document document, @NotNull Mode mode) {
    myFile = file;
    myDocument = document;
    myMode = mode;
  }

  @NotNull
  public static FormatFixer create(@NotNull PsiElement element, @NotNull Mode mode) {
    // Only the file is kept. fixFormat reformats the whole file whatever element, range or mode
    // was given.
    return new FormatFixer(element.getContainingFile(), null, mode);
  }

  @NotNull
  public static FormatFixer create(@NotNull PsiElement first, @NotNull PsiElement last, @NotNull Mode mode) {
    return new FormatFixer(first.getContainingFile(), null, mode);
  }

  @NotNull
  public static FormatFixer create(@NotNull PsiFile file, @NotNull TextRange range, @NotNull Document document, @NotNull Mode mode) {
    return new FormatFixer(file, document, mode);
  }

  /** Formats the place with its language's formatter (the host formats the file; a language without one keeps its text). */
  public void fixFormat() {
    // Does nothing once the file has been deleted or made invalid.
    if (!myFile.isValid()) return;
    // The document is committed so the tree matches its text before formatting. This happens only
    // when a document was given.
    if (myDocument != null) PsiDocumentManager.getInstance(myFile.getProject()).commitDocument(myDocument);
    CodeStyleManager.getInstance(myFile.getProject()).reformat(myFile);
  }
}
