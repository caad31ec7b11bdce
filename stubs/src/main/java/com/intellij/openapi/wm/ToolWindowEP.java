// Stand-in for the host IDE's platform: the bean of a toolWindow extension: its id and the factory that fills it.
package com.intellij.openapi.wm;

import com.intellij.openapi.extensions.AbstractExtensionPointBean;
import com.intellij.openapi.project.Project;

public class ToolWindowEP extends AbstractExtensionPointBean {
  public String id;
  public String factoryClass;
  public boolean canCloseContents;

  /** Registers the tool window with the project and lets the factory fill it (once per project). */
  public ToolWindow registerFor(Project project) {
    com.intellij.openapi.wm.ex.ToolWindowManagerEx manager = com.intellij.openapi.wm.ex.ToolWindowManagerEx.getInstanceEx(project);
    synchronized (manager) {
      ToolWindow existing = manager.getToolWindow(id);
      if (existing != null) return existing;
      ToolWindowFactory factory = instantiateClass(factoryClass);
      ToolWindow toolWindow = manager.registerToolWindow(id, canCloseContents);
      factory.createToolWindowContent(project, toolWindow);
      return toolWindow;
    }
  }
}
