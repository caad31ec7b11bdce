package com.intellij.database.actions;

import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.ui.content.Content;

import org.jetbrains.annotations.NotNull;

/**
 * Assigning a colour to database elements: what shows the colours is painted again.
 */
public final class AssignColorAction {
  private AssignColorAction() {
  }

  /** Paints the open editors again (their tabs and backgrounds show their data source's colour). */
  public static void updateOpenFileEditors(@NotNull Project project) {
    FileEditorManager manager = FileEditorManager.getInstance(project);
    // Without a file editor manager there is nothing to repaint.
    if (manager == null) return;
    for (VirtualFile file : manager.getOpenFiles()) {
      for (FileEditor editor : manager.getAllEditors(file)) {
        // Only repainted; nothing is rebuilt, so the colour is read again while painting.
        if (editor.getComponent() != null) editor.getComponent().repaint();
      }
    }
  }

  /** Paints the Database tool window again. */
  public static void updateDatabaseToolwindow(@NotNull Project project) {
    // Looked up by its id; when the project has no such tool window nothing happens.
    ToolWindow toolWindow = ToolWindowManager.getInstance(project).getToolWindow("Database");
    if (toolWindow == null) return;
    for (Content content : toolWindow.getContentManager().getContents()) {
      if (content.getComponent() != null) content.getComponent().repaint();
    }
  }
}
