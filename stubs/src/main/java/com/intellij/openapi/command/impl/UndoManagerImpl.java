// Stand-in for the host IDE's platform: the undo manager (it keeps no edits to undo).
package com.intellij.openapi.command.impl;

import com.intellij.openapi.command.undo.DocumentReference;
import com.intellij.openapi.command.undo.UndoManager;

public class UndoManagerImpl extends UndoManager {
  public static final UndoManagerImpl INSTANCE = new UndoManagerImpl();

  @Override
  public boolean isUndoAvailable(com.intellij.openapi.fileEditor.FileEditor editor) { return false; }

  /** Forgets the edits of the document (none are kept). */
  public void invalidateActionsFor(DocumentReference reference) { }
}
