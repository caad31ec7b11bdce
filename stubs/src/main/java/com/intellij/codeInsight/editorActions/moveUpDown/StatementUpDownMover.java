// Stand-in for the host IDE's platform: a mover of Move Statement Up/Down (statementUpDownMover): it says which lines move
// (toMove) and which lines they swap with (toMove2; none where the move is forbidden), may change the file before and after.
package com.intellij.codeInsight.editorActions.moveUpDown;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.util.PsiTreeUtil;

public abstract class StatementUpDownMover {
  public static final ExtensionPointName<StatementUpDownMover> STATEMENT_UP_DOWN_MOVER_EP = ExtensionPointName.create("com.intellij.statementUpDownMover");

  public static class MoveInfo extends UserDataHolderBase {
    public LineRange toMove;
    /** The lines the moved ones swap with; null: the move is forbidden. */
    public LineRange toMove2;
    public boolean indentTarget = true;
    public boolean indentSource = true;

    /** Forbids the move; true, for a mover to return from checkAvailable (it has decided). */
    public boolean prohibitMove() {
      toMove2 = null;
      return true;
    }
  }

  public abstract boolean checkAvailable(Editor editor, PsiFile file, MoveInfo info, boolean down);

  public void beforeMove(Editor editor, MoveInfo info, boolean down) {
  }

  public void afterMove(Editor editor, PsiFile file, MoveInfo info, boolean down) {
  }

  /** The lines of the selection, else the caret's line. */
  public static LineRange getLineRangeFromSelection(Editor editor) {
    Document document = editor.getDocument();
    if (editor.getSelectionModel().hasSelection()) {
      int start = document.getLineNumber(editor.getSelectionModel().getSelectionStart());
      int endOffset = editor.getSelectionModel().getSelectionEnd();
      int end = document.getLineNumber(endOffset);
      if (endOffset > document.getLineStartOffset(end) || end == start) end++;
      return new LineRange(start, end);
    }
    int line = document.getLineNumber(editor.getCaretModel().getOffset());
    return new LineRange(line, line + 1);
  }

  /**
   * The first and the last element of the lines, code only (no white space), lifted to children of their common parent; null
   * where the lines hold no code.
   */
  public static Pair<PsiElement, PsiElement> getElementRange(Editor editor, PsiFile file, LineRange range) {
    Document document = editor.getDocument();
    int start = document.getLineStartOffset(range.startLine);
    int end = range.endLine >= document.getLineCount() ? document.getTextLength() : document.getLineStartOffset(range.endLine);
    PsiElement first = file.findElementAt(start);
    while (first instanceof PsiWhiteSpace && first.getTextRange().getEndOffset() < end) first = file.findElementAt(first.getTextRange().getEndOffset());
    PsiElement last = end > 0 ? file.findElementAt(end - 1) : null;
    while (last instanceof PsiWhiteSpace && last.getTextRange().getStartOffset() > start) last = file.findElementAt(last.getTextRange().getStartOffset() - 1);
    if (first == null || last == null || first instanceof PsiWhiteSpace || last instanceof PsiWhiteSpace) return null;
    if (first.getTextRange().getStartOffset() > last.getTextRange().getStartOffset()) return null;
    PsiElement parent = PsiTreeUtil.findCommonParent(first, last);
    if (parent == null) return null;
    while (first.getParent() != parent && first != parent) first = first.getParent();
    while (last.getParent() != parent && last != parent) last = last.getParent();
    return Pair.create(first, last);
  }
}
