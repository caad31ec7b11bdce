// Stand-in for the host IDE's platform: the undo of a project's edits (none is kept by this host).
package com.intellij.openapi.command.undo;

import com.intellij.openapi.project.Project;

public abstract class UndoManager {
  /**
   * All projects share this one manager, where the platform gives each project its own.
   */
  public static UndoManager getInstance(Project project) { return com.intellij.openapi.command.impl.UndoManagerImpl.INSTANCE; }

  public abstract boolean isUndoAvailable(com.intellij.openapi.fileEditor.FileEditor editor);
}
