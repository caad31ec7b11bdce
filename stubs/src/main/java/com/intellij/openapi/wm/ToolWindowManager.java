// Stand-in for the host IDE's platform: a project's tool windows, by id.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ex.ToolWindowManagerEx;

public abstract class ToolWindowManager {
  public static ToolWindowManager getInstance(Project project) {
    return ToolWindowManagerEx.getInstanceEx(project);
  }

  public abstract ToolWindow registerToolWindow(String id, boolean canCloseContent);

  /** Registers the tool window at the side (this host has no sides; the parent disposable and dumb mode change nothing here). */
  public ToolWindow registerToolWindow(String id, boolean canCloseContent, ToolWindowAnchor anchor,
                                       com.intellij.openapi.Disposable parentDisposable, boolean canWorkInDumbMode) {
    return registerToolWindow(id, canCloseContent);
  }

  public abstract ToolWindow getToolWindow(String id);

  public abstract String[] getToolWindowIds();

  /** Runs the runnable later on the event dispatch thread. */
  public abstract void invokeLater(Runnable runnable);
}
