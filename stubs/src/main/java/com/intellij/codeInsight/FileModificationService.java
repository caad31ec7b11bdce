// Stand-in for the host IDE's platform: makes files writable before an action changes them (the stand-in's files always are, when
// they are there).
package com.intellij.codeInsight;

import com.intellij.psi.PsiElement;

public class FileModificationService {
  private static final FileModificationService ourInstance = new FileModificationService();

  public static FileModificationService getInstance() { return ourInstance; }

  /** True when the element's file can be changed. */
  public boolean preparePsiElementForWrite(PsiElement element) {
    return element != null && element.isValid();
  }

  /** True when the files can be changed (all of them are valid and writable). */
  public boolean prepareVirtualFilesForWrite(com.intellij.openapi.project.Project project, java.util.Collection<com.intellij.openapi.vfs.VirtualFile> files) {
    for (com.intellij.openapi.vfs.VirtualFile file : files) if (file == null || !file.isValid() || !file.isWritable()) return false;
    return true;
  }

  public boolean prepareFileForWrite(PsiElement file) {
    return file != null && file.isValid();
  }
}
