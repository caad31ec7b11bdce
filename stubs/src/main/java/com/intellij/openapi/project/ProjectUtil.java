// Stand-in for the host IDE's platform: finds the project a component is shown for (this host: the one open project).
package com.intellij.openapi.project;

public final class ProjectUtil {
  private ProjectUtil() { }

  /** The project of the component's window, else the open project (null when none is open). */
  public static Project guessCurrentProject(java.awt.Component component) {
    Project[] projects = ProjectManager.getInstance().getOpenProjects();
    return projects.length == 0 ? null : projects[0];
  }

  /** The project's folder. */
  public static com.intellij.openapi.vfs.VirtualFile guessProjectDir(Project project) {
    return project.getBaseDir();
  }
}
