// Stand-in for the host IDE's platform: runs work once a project is opened (projects here are opened before anything asks: at once).
package com.intellij.openapi.startup;

import com.intellij.openapi.project.Project;

public class StartupManager {
  private final Project myProject;

  private StartupManager(Project project) { myProject = project; }

  public static StartupManager getInstance(Project project) { return new StartupManager(project); }

  /**
   * Runs at once here; the platform waits until the project is initialized.
   */
  public void runWhenProjectIsInitialized(Runnable runnable) {
    if (!myProject.isDisposed()) runnable.run();
  }
}
