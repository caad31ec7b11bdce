// Stand-in for the host IDE's platform: changes of an editor's text at its caret.
package com.intellij.openapi.editor;

public final class EditorModificationUtil {
  private EditorModificationUtil() { }

  /** Inserts the text at the caret (replacing the selection) and puts the caret after it. */
  public static void insertStringAtCaret(Editor editor, String text) {
    SelectionModel selection = editor.getSelectionModel();
    int start = editor.getCaretModel().getOffset();
    if (selection.hasSelection()) {
      start = selection.getSelectionStart();
      editor.getDocument().replaceString(start, selection.getSelectionEnd(), text);
      selection.removeSelection();
    }
    else {
      editor.getDocument().insertString(start, text);
    }
    editor.getCaretModel().moveToOffset(start + text.length());
  }
}
