// Stand-in for the host IDE's platform: a caret of an editor.
package com.intellij.openapi.editor;

public interface Caret {
  Editor getEditor();
  int getOffset();
  LogicalPosition getLogicalPosition();
}
