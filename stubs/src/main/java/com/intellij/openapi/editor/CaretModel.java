// Stand-in for the host IDE's platform: the caret of an editor: its offset in the document, its position, and the listeners told
// when it moves.
package com.intellij.openapi.editor;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.event.CaretListener;

public interface CaretModel {
  int getOffset();
  void moveToOffset(int offset);
  /** Moves the caret by columns along its line (and by lines, to the same column or the line's end). */
  default void moveCaretRelatively(int columnShift, int lineShift, boolean withSelection, boolean blockSelection, boolean scrollToCaret) {
    // The selection and scroll arguments are ignored here, unlike the platform.
    LogicalPosition position = getLogicalPosition();
    Document document = getPrimaryCaret().getEditor().getDocument();
    int line = Math.max(0, Math.min(position.line + lineShift, document.getLineCount() - 1));
    int lineEnd = document.getLineEndOffset(line);
    moveToOffset(Math.min(lineEnd, document.getLineStartOffset(line) + Math.max(0, position.column + columnShift)));
  }

  default Caret getPrimaryCaret() { throw new UnsupportedOperationException(); }
  /** The number of carets (one in this host's editors). */
  default int getCaretCount() { return 1; }
  default Caret getCurrentCaret() { return getPrimaryCaret(); }
  default LogicalPosition getLogicalPosition() { return getPrimaryCaret().getLogicalPosition(); }
  /** The listener is told of the caret's moves until the disposable is disposed. */
  default void addCaretListener(CaretListener listener, Disposable parentDisposable) { throw new UnsupportedOperationException(); }
}
