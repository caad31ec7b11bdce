// Stand-in for the host IDE's platform: PSI helpers, with only the members the parts call.
package com.intellij.psi.util;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;

public final class PsiUtilCore {
  private PsiUtilCore() {
  }

  /** The file of a file or directory element, else of the element's containing file; null for none or an invalid element. */
  public static VirtualFile getVirtualFile(PsiElement element) {
    if (element == null || !element.isValid()) return null;
    if (element instanceof PsiFileSystemItem) return ((PsiFileSystemItem)element).getVirtualFile();
    PsiFile file = element.getContainingFile();
    return file == null ? null : file.getVirtualFile();
  }
}
