// Stand-in for the host IDE's platform: the handler of an editor action (Enter, typing, ...); the host's Enter passes its own
// handler on to the Enter delegates, which here only hand it on.
package com.intellij.openapi.editor.actionSystem;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;

public abstract class EditorActionHandler {
  public abstract void execute(Editor editor, DataContext dataContext);
}
