// Stand-in for the host IDE's platform: the caret of an editor: its offset in the document.
package com.intellij.openapi.editor;

public interface CaretModel {
  int getOffset();
  void moveToOffset(int offset);
}
