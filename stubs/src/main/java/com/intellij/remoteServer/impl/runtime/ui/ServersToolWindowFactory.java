// Stand-in for the host IDE's remote-server framework: fills a servers' tool window with the content of its contribution.
package com.intellij.remoteServer.impl.runtime.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowFactory;
import com.intellij.ui.content.ContentFactory;

public abstract class ServersToolWindowFactory implements ToolWindowFactory {
  private final RemoteServersViewContribution myContribution;

  public ServersToolWindowFactory(RemoteServersViewContribution contribution) {
    myContribution = contribution;
  }

  public RemoteServersViewContribution getContribution() {
    return myContribution;
  }

  @Override
  public void createToolWindowContent(Project project, ToolWindow toolWindow) {
    toolWindow.getContentManager().addContent(ContentFactory.SERVICE.getInstance().createContent(doCreateToolWindowContent(project), "", false));
  }

  protected abstract ServersToolWindowContent doCreateToolWindowContent(Project project);

  @Override
  public boolean shouldBeAvailable(Project project) {
    return myContribution.canContribute(project);
  }
}
