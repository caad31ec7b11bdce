// Stand-in for the host IDE's platform: a project's tool windows, by id.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ex.ToolWindowManagerEx;

public abstract class ToolWindowManager {
  public static ToolWindowManager getInstance(Project project) {
    return ToolWindowManagerEx.getInstanceEx(project);
  }

  public abstract ToolWindow registerToolWindow(String id, boolean canCloseContent);

  public abstract ToolWindow getToolWindow(String id);

  public abstract String[] getToolWindowIds();

  /** Runs the runnable later on the event dispatch thread. */
  public abstract void invokeLater(Runnable runnable);
}
