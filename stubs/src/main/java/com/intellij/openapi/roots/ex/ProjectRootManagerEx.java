// Stand-in for the host IDE's platform: the project's roots, changed (the change runs and the roots are read anew).
package com.intellij.openapi.roots.ex;

import com.intellij.openapi.project.Project;

public final class ProjectRootManagerEx {
  private final Project myProject;
  private int myChanges;

  private ProjectRootManagerEx(Project project) { myProject = project; }

  public static ProjectRootManagerEx getInstanceEx(Project project) {
    ProjectRootManagerEx manager = project.getUserData(KEY);
    if (manager == null) project.putUserData(KEY, manager = new ProjectRootManagerEx(project));
    return manager;
  }

  private static final com.intellij.openapi.util.Key<ProjectRootManagerEx> KEY = com.intellij.openapi.util.Key.create("ProjectRootManagerEx");

  /** Runs the change; the roots' users (exclusions, indexes) read them when next asked. */
  public void makeRootsChange(Runnable change, boolean fileTypes, boolean fireEvents) {
    // Fires no root-change events, unlike IntelliJ, which notifies listeners of the change.
    change.run();
    myChanges++;
  }

  public int getChangeCount() { return myChanges; }
}
