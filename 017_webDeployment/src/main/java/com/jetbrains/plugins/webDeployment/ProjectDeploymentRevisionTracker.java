package com.jetbrains.plugins.webDeployment;

import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

/**
 * The base revisions of a project's files.
 */
public class ProjectDeploymentRevisionTracker extends DeploymentRevisionTrackerBase {
  /**
   * One instance per project, as a project service; its revisions live only in memory.
   */
  @NotNull
  public static ProjectDeploymentRevisionTracker getInstance(@NotNull Project project) {
    return project.getService(ProjectDeploymentRevisionTracker.class);
  }
}
