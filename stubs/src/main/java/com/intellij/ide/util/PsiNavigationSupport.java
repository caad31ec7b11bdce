// Stand-in for the host IDE's platform: makes navigatables: a file opened in an editor at an offset.
package com.intellij.ide.util;

import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;

public class PsiNavigationSupport {
  private static final PsiNavigationSupport INSTANCE = new PsiNavigationSupport();

  public static PsiNavigationSupport getInstance() {
    return INSTANCE;
  }

  public Navigatable createNavigatable(Project project, VirtualFile file, int offset) {
    return new OpenFileDescriptor(project, file, offset);
  }
}
