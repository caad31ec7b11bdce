// Stand-in for the host IDE's platform: the selected range of an editor.
package com.intellij.openapi.editor;

public class SelectionModel {
  private int myStart;
  private int myEnd;

  public void setSelection(int startOffset, int endOffset) {
    myStart = startOffset;
    myEnd = endOffset;
  }

  public int getSelectionStart() { return myStart; }

  public int getSelectionEnd() { return myEnd; }

  public boolean hasSelection() { return myEnd > myStart; }

  /** The selected text, null with nothing selected (an editor's selection reads its document). */
  public String getSelectedText() {
    if (!hasSelection()) return null;
    throw new UnsupportedOperationException("a selection of no editor");
  }

  public void removeSelection() { myStart = myEnd = 0; }
}
