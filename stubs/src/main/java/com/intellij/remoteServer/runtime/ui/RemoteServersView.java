// Stand-in for the host IDE's remote-server framework: shows a server's connection or a deployment in the project's servers' tool windows (selects
// the deployment's node there).
package com.intellij.remoteServer.runtime.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ex.ToolWindowManagerEx;
import com.intellij.remoteServer.impl.runtime.ui.ServersToolWindowContent;
import com.intellij.remoteServer.runtime.ServerConnection;
import com.intellij.ui.content.Content;

public class RemoteServersView {
  private final Project myProject;

  private RemoteServersView(Project project) {
    myProject = project;
  }

  public static RemoteServersView getInstance(Project project) {
    // A new view is made on every call here, while the platform keeps one view per project as a
    // service.
    return new RemoteServersView(project);
  }

  public void showServerConnection(ServerConnection<?> connection) {
    // The connection is ignored here, and every servers' tool window is only rebuilt.
    forEachContent(content -> content.rebuild());
  }

  public void showDeployment(ServerConnection<?> connection, String deploymentName) {
    forEachContent(content -> content.select(connection, deploymentName, null));
  }

  private void forEachContent(java.util.function.Consumer<ServersToolWindowContent> action) {
    ToolWindowManagerEx manager = ToolWindowManagerEx.getInstanceEx(myProject);
    for (String id : manager.getToolWindowIds()) {
      ToolWindow toolWindow = manager.getToolWindow(id);
      for (Content content : toolWindow.getContentManager().getContents()) {
        if (content.getComponent() instanceof ServersToolWindowContent) action.accept((ServersToolWindowContent)content.getComponent());
      }
    }
  }
}
