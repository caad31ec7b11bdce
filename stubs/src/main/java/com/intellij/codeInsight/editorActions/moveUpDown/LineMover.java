// Stand-in for the host IDE's platform: the plain mover: the selected lines (else the caret's) swap with the line above or
// below; at the document's first or last line nothing moves.
package com.intellij.codeInsight.editorActions.moveUpDown;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;

public class LineMover extends StatementUpDownMover {
  @Override
  public boolean checkAvailable(Editor editor, PsiFile file, MoveInfo info, boolean down) {
    LineRange range = getLineRangeFromSelection(editor);
    int lines = editor.getDocument().getLineCount();
    if (range.startLine == 0 && !down || range.endLine >= lines && down) {
      info.toMove = range;
      info.prohibitMove();
      return true;
    }
    info.toMove = range;
    info.toMove2 = down ? new LineRange(range.endLine, range.endLine + 1) : new LineRange(range.startLine - 1, range.startLine);
    return true;
  }
}
