// Stand-in for the host IDE's platform: which module a file belongs to. A light file made from a file on disk (an editor's view of
// it) belongs where its original file does.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.testFramework.LightVirtualFile;

public final class FileIndexFacade {
  private final Project myProject;

  private FileIndexFacade(Project project) { myProject = project; }

  public static FileIndexFacade getInstance(Project project) { return new FileIndexFacade(project); }

  public Module getModuleForFile(VirtualFile file) {
    VirtualFile original = file instanceof LightVirtualFile ? ((LightVirtualFile)file).getOriginalFile() : null;
    return ModuleUtilCore.findModuleForFile(original != null ? original : file, myProject);
  }
}
