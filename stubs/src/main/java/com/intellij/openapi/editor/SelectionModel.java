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

  public void removeSelection() { myStart = myEnd = 0; }
}
