// Stand-in for the host IDE's platform: a text editor of a document, with its caret, scrolling, highlighters and colours (laid out
// as lines of a fixed height and characters of a fixed width).
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.markup.MarkupModel;
import com.intellij.openapi.project.Project;

import javax.swing.JComponent;
import java.awt.Point;

public interface Editor {
  Document getDocument();
  Project getProject();
  CaretModel getCaretModel();

  default ScrollingModel getScrollingModel() { throw new UnsupportedOperationException(); }
  default MarkupModel getMarkupModel() { throw new UnsupportedOperationException(); }
  default EditorColorsScheme getColorsScheme() { return com.intellij.openapi.editor.colors.EditorColorsManager.getInstance().getSchemeForCurrentUITheme(); }
  default JComponent getContentComponent() { throw new UnsupportedOperationException(); }

  /** The editor's component (here its content component). */
  default JComponent getComponent() { return getContentComponent(); }
  /**
   * Always false here, even for an editor that has been released.
   */
  default boolean isDisposed() { return false; }

  /** A value kept for the editor under the key (kept while the editor lives). */
  default <T> T getUserData(com.intellij.openapi.util.Key<T> key) {
    java.util.Map<Object, Object> data = EditorUserData.DATA.get(this);
    //noinspection unchecked
    return data == null ? null : (T)data.get(key);
  }

  default <T> void putUserData(com.intellij.openapi.util.Key<T> key, T value) {
    EditorUserData.DATA.computeIfAbsent(this, e -> new java.util.HashMap<>()).put(key, value);
  }

  /** The values kept for editors (by editor, weakly). */
  final class EditorUserData {
    static final java.util.Map<Editor, java.util.Map<Object, Object>> DATA =
      java.util.Collections.synchronizedMap(new java.util.WeakHashMap<>());

    private EditorUserData() { }
  }

  /** The editor's settings (shared by the editors of this host). */
  default EditorSettings getSettings() { return EditorSettings.DEFAULT; }

  /** The selection (none kept by default). */
  default SelectionModel getSelectionModel() { return new SelectionModel(); }

  default int logicalPositionToOffset(LogicalPosition position) {
    Document document = getDocument();
    if (document.getLineCount() == 0) return 0;
    int line = Math.max(0, Math.min(position.line, document.getLineCount() - 1));
    int lineEnd = line + 1 < document.getLineCount() ? document.getLineStartOffset(line + 1) - 1 : document.getTextLength();
    return Math.min(document.getLineStartOffset(line) + position.column, lineEnd);
  }

  default LogicalPosition offsetToLogicalPosition(int offset) {
    Document document = getDocument();
    int line = document.getLineCount() == 0 ? 0 : document.getLineNumber(offset);
    return new LogicalPosition(line, offset - (document.getLineCount() == 0 ? 0 : document.getLineStartOffset(line)));
  }

  /** The point of the offset's character in the editor's content (lines of LINE_HEIGHT, characters of CHAR_WIDTH). */
  default Point offsetToXY(int offset) {
    LogicalPosition position = offsetToLogicalPosition(offset);
    return new Point(position.column * CHAR_WIDTH, position.line * LINE_HEIGHT);
  }

  int LINE_HEIGHT = 16;
  int CHAR_WIDTH = 8;
}
