// Stand-in for the host IDE's remote-server framework: keeps a project's servers' tool window (of an id) there while its contribution has something to show.
package com.intellij.remoteServer.impl.runtime.ui;

import com.intellij.openapi.components.ProjectComponent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ex.ToolWindowManagerEx;

import javax.swing.Icon;

public abstract class ServersToolWindowManager implements ProjectComponent {
  private final Project myProject;
  private final String myWindowId;
  private final Icon myIcon;

  public ServersToolWindowManager(Project project, String windowId, Icon icon) {
    myProject = project;
    myWindowId = windowId;
    myIcon = icon;
  }

  public Project getProject() {
    return myProject;
  }

  protected abstract ServersToolWindowFactory getFactory();

  @Override
  public void projectOpened() {
    setupListeners();
  }

  /** The contribution tells when its servers change: the window's availability is checked again. */
  public void setupListeners() {
    getFactory().getContribution().setupAvailabilityListener(myProject, () -> updateWindowAvailable(false));
  }

  private void updateWindowAvailable(boolean showIfAvailable) {
    ToolWindowManagerEx manager = ToolWindowManagerEx.getInstanceEx(myProject);
    manager.invokeLater(() -> {
      boolean available = getFactory().getContribution().canContribute(myProject);
      ToolWindow toolWindow = manager.getToolWindow(myWindowId);
      if (toolWindow == null) {
        if (!available) return;
        toolWindow = createToolWindow(myProject, manager, showIfAvailable);
      }
      doUpdateWindowAvailable(toolWindow, showIfAvailable, available);
    });
  }

  /** Registers the tool window and fills it. */
  protected ToolWindow createToolWindow(Project project, ToolWindowManagerEx manager, boolean show) {
    ToolWindow toolWindow = manager.registerToolWindow(myWindowId, false);
    toolWindow.setIcon(myIcon);
    getFactory().createToolWindowContent(project, toolWindow);
    if (show) toolWindow.show(null);
    return toolWindow;
  }

  protected abstract void doUpdateWindowAvailable(ToolWindow toolWindow, boolean showIfAvailable, boolean available);
}
