// Stand-in for the host: makes the open projects' files be parsed again. The trees here are built when asked for, so what
// is dropped is what was resolved on them.
package com.intellij.util;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.psi.PsiManager;

public final class FileContentUtil {
  private FileContentUtil() { }

  public static void reparseOpenedFiles() {
    for (Project project : ProjectManager.getInstance().getOpenProjects()) {
      PsiManager.getInstance(project).dropResolveCaches();
    }
  }
}
