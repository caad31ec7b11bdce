package com.jetbrains.plugins.webDeployment;

import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

/**
 * The owner a connection is opened for: connections of one owner are released together.
 */
public final class ConnectionOwnerFactory {
  /** The connections' owner of a project. */
  public static final class ProjectConnectionOwner {
    private final Project myProject;

    private ProjectConnectionOwner(Project project) {
      myProject = project;
    }

    public Project getProject() {
      return myProject;
    }

    @Override
    public String toString() {
      return "connections of " + myProject.getName();
    }
  }

  private ConnectionOwnerFactory() {
  }

  /**
   * Each call gives a new owner that has no equals of its own, so two owners of one project are
   * distinct.
   */
  @NotNull
  public static Object createConnectionOwner(@NotNull Project project) {
    return new ProjectConnectionOwner(project);
  }
}
