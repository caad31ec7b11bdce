// Stand-in for the host IDE's platform: the "dumb mode" switch (indexes being rebuilt). This host builds its indexes on demand, so a
// project is never in dumb mode.
package com.intellij.openapi.project;

public class DumbService {
  private final Project myProject;

  private DumbService(Project project) { myProject = project; }

  public static DumbService getInstance(Project project) { return new DumbService(project); }

  /**
   * Always false in this stub; in IntelliJ a project is dumb while its indexes are being built.
   */
  public static boolean isDumb(Project project) { return false; }

  public boolean isDumb() { return isDumb(myProject); }

  /** Runs the work once the indexes are ready (they always are here: at once). */
  public void runWhenSmart(Runnable runnable) { runnable.run(); }
}
