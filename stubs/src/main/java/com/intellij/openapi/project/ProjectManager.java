// Stand-in for the host IDE's platform: the open projects.
package com.intellij.openapi.project;

import com.intellij.openapi.project.impl.ProjectImpl;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProjectManager {
  private static final ProjectManager ourInstance = new ProjectManager();
  private final List<Project> myOpenProjects = new CopyOnWriteArrayList<>();
  private Project myDefaultProject;

  public static ProjectManager getInstance() { return ourInstance; }

  public Project[] getOpenProjects() { return myOpenProjects.toArray(Project.EMPTY_ARRAY); }

  /** A project with no folder, for settings and files made from text. */
  public synchronized Project getDefaultProject() {
    if (myDefaultProject == null) myDefaultProject = new ProjectImpl("Default", null);
    return myDefaultProject;
  }

  /** Opens the folder as a project (the start does this). */
  public Project openProject(String name, String basePath) {
    Project project = new ProjectImpl(name, basePath);
    myOpenProjects.add(project);
    return project;
  }

  public boolean closeProject(Project project) {
    project.dispose();
    return myOpenProjects.remove(project);
  }
}
