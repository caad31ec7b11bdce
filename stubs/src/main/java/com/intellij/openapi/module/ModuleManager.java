// Stand-in for the host IDE's platform: the modules of a project (in this host, one, over the project's folder).
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public final class ModuleManager {
  private final Project myProject;

  private ModuleManager(Project project) { myProject = project; }

  /**
   * Gives a new manager on each call, unlike the platform, which keeps one per project.
   */
  public static ModuleManager getInstance(Project project) { return new ModuleManager(project); }

  public Module[] getModules() {
    VirtualFile base = myProject.getBaseDir();
    Module module = base == null ? null : ModuleUtilCore.findModuleForFile(base, myProject);
    return module == null ? new Module[0] : new Module[]{module};
  }
}
