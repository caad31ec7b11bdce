// Stand-in for the host IDE's platform: opens folders as projects.
package com.intellij.openapi.project;

import com.intellij.openapi.project.impl.ProjectImpl;

public class ProjectManager {
  private static final ProjectManager ourInstance = new ProjectManager();

  public static ProjectManager getInstance() { return ourInstance; }

  /** Opens the folder as a project (the start does this). */
  public Project openProject(String name, String basePath) { return new ProjectImpl(name, basePath); }
}
