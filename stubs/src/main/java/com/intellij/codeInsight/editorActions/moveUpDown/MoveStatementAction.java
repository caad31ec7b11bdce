// Stand-in for the host IDE's platform: Move Statement Up / Down (actions MoveStatementUp, MoveStatementDown): the first
// registered mover (statementUpDownMover) that takes the caret's place, else the line mover, says which lines swap with which;
// the mover may change the file before and after the swap. A forbidden move changes nothing.
package com.intellij.codeInsight.editorActions.moveUpDown;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.List;

public class MoveStatementAction extends AnAction {
  private final boolean myDown;

  public MoveStatementAction(boolean down) {
    myDown = down;
  }

  public static class Up extends MoveStatementAction {
    public Up() { super(false); }
  }

  public static class Down extends MoveStatementAction {
    public Down() { super(true); }
  }

  @Override
  public void update(AnActionEvent e) {
    // Enabled whenever there is an editor and a project, unlike the IDE, which also asks the
    // movers whether one can move.
    e.getPresentation().setEnabled(e.getData(CommonDataKeys.EDITOR) != null && e.getProject() != null);
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    Editor editor = e.getData(CommonDataKeys.EDITOR);
    Document document = editor.getDocument();
    PsiDocumentManager documents = PsiDocumentManager.getInstance(e.getProject());
    documents.commitDocument(document);
    PsiFile file = documents.getPsiFile(document);
    if (file == null) return;
    List<StatementUpDownMover> movers = new ArrayList<>(StatementUpDownMover.STATEMENT_UP_DOWN_MOVER_EP.getExtensionList());
    movers.add(new LineMover());
    for (StatementUpDownMover mover : movers) {
      StatementUpDownMover.MoveInfo info = new StatementUpDownMover.MoveInfo();
      if (!mover.checkAvailable(editor, file, info, myDown)) continue;
      if (info.toMove == null || info.toMove2 == null) return;
      mover.beforeMove(editor, info, myDown);
      documents.commitDocument(document);
      // indentSource and indentTarget are never read, unlike the IDE, which reindents the swapped
      // lines when they are set.
      swap(editor, document, info.toMove, info.toMove2, myDown);
      documents.commitDocument(document);
      mover.afterMove(editor, file, info, myDown);
      documents.commitDocument(document);
      return;
    }
  }

  /** Swaps the moved lines with the target lines (what lies between stays between); the caret goes with the moved lines. */
  private static void swap(Editor editor, Document document, LineRange moved, LineRange target, boolean down) {
    String text = document.getText();
    boolean endsWithBreak = text.endsWith("\n");
    if (!endsWithBreak) text += "\n";
    int[] lineStarts = lineStarts(text);
    int s1 = lineStarts[Math.min(moved.startLine, lineStarts.length - 1)], e1 = lineStarts[Math.min(moved.endLine, lineStarts.length - 1)];
    int s2 = lineStarts[Math.min(target.startLine, lineStarts.length - 1)], e2 = lineStarts[Math.min(target.endLine, lineStarts.length - 1)];
    int caret = editor.getCaretModel().getOffset();
    String result;
    int newCaret;
    if (down) {
      result = text.substring(0, s1) + text.substring(s2, e2) + text.substring(e1, s2) + text.substring(s1, e1) + text.substring(e2);
      newCaret = caret + (e2 - e1);
    }
    else {
      result = text.substring(0, s2) + text.substring(s1, e1) + text.substring(e2, s1) + text.substring(s2, e2) + text.substring(e1);
      newCaret = caret - (s1 - s2);
    }
    if (!endsWithBreak) result = result.substring(0, result.length() - 1);
    document.setText(result);
    editor.getCaretModel().moveToOffset(Math.max(0, Math.min(newCaret, result.length())));
  }

  /** The offset of each line's start, and the text's length after the last. */
  private static int[] lineStarts(String text) {
    List<Integer> starts = new ArrayList<>();
    starts.add(0);
    for (int i = 0; i < text.length(); i++) if (text.charAt(i) == '\n') starts.add(i + 1);
    return starts.stream().mapToInt(Integer::intValue).toArray();
  }
}
