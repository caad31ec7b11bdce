// Stand-in for the host IDE's platform: finds the module a file or element belongs to. In this host each project has one module,
// named after the project, over its base folder: the files in the project's content belong to it, other files to none.
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public final class ModuleUtilCore {
  private static final Key<Module> MODULE = Key.create("ModuleUtilCore.module");

  private ModuleUtilCore() { }

  public static Module findModuleForPsiElement(PsiElement element) {
    if (element instanceof PsiDirectory) return findModuleForFile(((PsiDirectory)element).getVirtualFile(), element.getProject());
    PsiFile file = element.getContainingFile();
    if (file == null) return null;
    VirtualFile vFile = file.getOriginalFile().getVirtualFile();
    return vFile == null ? null : findModuleForFile(vFile, file.getProject());
  }

  public static Module findModuleForFile(VirtualFile file, Project project) {
    if (!ProjectFileIndex.getInstance(project).isInContent(file)) return null;
    synchronized (project) {
      Module module = project.getUserData(MODULE);
      if (module == null) {
        module = new ProjectModule(project);
        project.putUserData(MODULE, module);
      }
      return module;
    }
  }

  private static final class ProjectModule extends UserDataHolderBase implements Module {
    private final Project myProject;

    ProjectModule(Project project) { myProject = project; }

    @Override public String getName() { return myProject.getName(); }
    @Override public Project getProject() { return myProject; }
    @Override public String toString() { return "Module: " + getName(); }
  }
}
