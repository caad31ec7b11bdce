// Stand-in for the host IDE's platform: a file or directory seen as an element.
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;

public interface PsiFileSystemItem extends PsiNamedElement {
  VirtualFile getVirtualFile();

  /** Whether it is a folder. */
  default boolean isDirectory() { return getVirtualFile() != null && getVirtualFile().isDirectory(); }
}
