// Stand-in for the host IDE's platform: Enter right after an opening brace that has no closing one: the closing brace goes on its
// own line after the code that follows the caret on that line (up to the end of the element that starts there), so that code ends
// up inside the new block. Languages say where the element's brace goes (calculateOffsetToInsertClosingBraceInsideElement).
package com.intellij.codeInsight.editorActions.enter;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.actionSystem.EditorActionHandler;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;

public class EnterAfterUnmatchedBraceHandler implements EnterHandlerDelegate {
  @Override
  public Result preprocessEnter(PsiFile file, Editor editor, Ref<Integer> caretOffsetRef, Ref<Integer> caretAdvance, DataContext dataContext) {
    return preprocessEnter(file, editor, caretOffsetRef, caretAdvance, dataContext, null);
  }

  @Override
  public Result preprocessEnter(PsiFile file, Editor editor, Ref<Integer> caretOffsetRef, Ref<Integer> caretAdvance, DataContext dataContext,
                                EditorActionHandler originalHandler) {
    Document document = editor.getDocument();
    CharSequence text = document.getCharsSequence();
    int caret = caretOffsetRef.get();
    if (!isApplicable(text, caret)) return Result.Continue;
    PsiDocumentManager.getInstance(file.getProject()).commitDocument(document);
    int offset = calculateOffsetToInsertClosingBrace(file, text, caret);
    String indent = lineIndent(text, caret);
    document.insertString(offset, "\n" + indent + "}");
    PsiDocumentManager.getInstance(file.getProject()).commitDocument(document);
    return Result.DefaultForceIndent;
  }

  @Override
  public Result postProcessEnter(PsiFile file, Editor editor, DataContext dataContext) {
    return Result.Continue;
  }

  /** The caret follows an opening brace (spaces between allowed) and the text has more opening braces than closing ones. */
  protected boolean isApplicable(CharSequence text, int caret) {
    int before = caret - 1;
    while (before >= 0 && (text.charAt(before) == ' ' || text.charAt(before) == '\t')) before--;
    if (before < 0 || text.charAt(before) != '{') return false;
    // Counts raw characters across the whole text, braces in strings and comments included, unlike
    // the IDE, which counts brace tokens.
    int balance = 0;
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '{') balance++;
      else if (text.charAt(i) == '}') balance--;
    }
    return balance > 0;
  }

  /** Where the closing brace goes: after the outermost element that starts at the first code after the caret on its line; else at the caret. */
  protected int calculateOffsetToInsertClosingBrace(PsiFile file, CharSequence text, int caret) {
    PsiElement element = file.findElementAt(caret);
    if (element instanceof PsiWhiteSpace) {
      if (element.getText().contains("\n")) return caret;
      element = element.getNextSibling() != null ? file.findElementAt(element.getTextRange().getEndOffset()) : null;
    }
    if (element == null) return caret;
    int start = element.getTextRange().getStartOffset();
    while (element.getParent() != null && !(element.getParent() instanceof PsiFile) &&
           element.getParent().getTextRange().getStartOffset() == start) {
      element = element.getParent();
    }
    return Math.max(caret, calculateOffsetToInsertClosingBraceInsideElement(element));
  }

  /** The end of the element by default. */
  protected int calculateOffsetToInsertClosingBraceInsideElement(PsiElement element) {
    return element.getTextRange().getEndOffset();
  }

  private static String lineIndent(CharSequence text, int offset) {
    int start = offset;
    while (start > 0 && text.charAt(start - 1) != '\n') start--;
    int end = start;
    while (end < text.length() && (text.charAt(end) == ' ' || text.charAt(end) == '\t')) end++;
    return text.subSequence(start, end).toString();
  }
}
