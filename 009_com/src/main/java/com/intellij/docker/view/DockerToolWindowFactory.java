/*
 * Builds the Docker tool window on the generic servers tool-window factory, passing in a
 * DockerViewContribution and the Docker action group IDs.
 */
package com.intellij.docker.view;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.remoteServer.impl.runtime.ui.ServersToolWindowContent;
import com.intellij.remoteServer.impl.runtime.ui.ServersToolWindowContent.ActionGroups;
import com.intellij.remoteServer.impl.runtime.ui.ServersToolWindowFactory;

import org.jetbrains.annotations.NotNull;

public class DockerToolWindowFactory extends ServersToolWindowFactory {

  /**
   * Shared with DockerServiceViewContributor, which reads the main toolbar and popup IDs from this
   * constant.
   */
  public static final ActionGroups DOCKER_ACTION_GROUPS =
    new ActionGroups(
      "Docker.RemoteServersViewToolbar",
      "Docker.RemoteServersViewToolbar.Top",
      "Docker.RemoteServersViewPopup");

  public DockerToolWindowFactory() {
    super(new DockerViewContribution());
  }

  @NotNull
  @Override
  protected ServersToolWindowContent doCreateToolWindowContent(@NotNull Project project) {
    return new ServersToolWindowContent(project, getContribution(), DOCKER_ACTION_GROUPS);
  }

  @Override
  public boolean shouldBeAvailable(@NotNull Project project) {
    // The window is offered only while the "ide.service.view" registry key is false.
    return !Registry.is("ide.service.view");
  }
}
