package com.intellij.lang.javascript.buildTools.base;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentFactory;

import org.jetbrains.annotations.NotNull;

/**
 * A tool's tool window in a project (its id is the tool's name): registered once the project has a build file of the
 * tool, showing the task tree.
 */
public class JsbtToolWindowManager {
  private final Project myProject;
  private final JsbtService myService;
  private final String myToolWindowId;
  private JsbtTaskTreeView myView;

  public JsbtToolWindowManager(@NotNull Project project, @NotNull JsbtService service, @NotNull String toolWindowId) {
    myProject = project;
    myService = service;
    myToolWindowId = toolWindowId;
  }

  @NotNull
  public String getToolWindowId() {
    return myToolWindowId;
  }

  /** The tree, made with the tool window. */
  @NotNull
  public synchronized JsbtTaskTreeView getView() {
    // The view is made once, on first use.
    if (myView == null) {
      myView = myService.createTaskTreeView(myProject, myToolWindowId);
    }
    return myView;
  }

  /** Registers the tool window (once) with the task tree as its content, and lists the build files' tasks in it. */
  public synchronized void setAvailable() {
    ToolWindowManager manager = ToolWindowManager.getInstance(myProject);
    ToolWindow toolWindow = manager.getToolWindow(myToolWindowId);
    // The window is registered only once. Later calls just make it available again and refresh the
    // tree.
    if (toolWindow == null) {
      toolWindow = manager.registerToolWindow(myToolWindowId, false);
      toolWindow.setIcon(myService.getIcon());
      Content content = ContentFactory.SERVICE.getInstance().createContent(getView().getComponent(), "", false);
      toolWindow.getContentManager().addContent(content);
    }
    toolWindow.setAvailable(true);
    // The task list is refreshed on every call, not just on registration.
    getView().refresh();
  }
}
