// Stand-in for the host IDE's platform: a directory seen as an element.
package com.intellij.psi;

public interface PsiDirectory extends PsiFileSystemItem {
  PsiDirectory getParentDirectory();
  @Override
  default PsiDirectory getParent() { return getParentDirectory(); }
  PsiFile[] getFiles();
  PsiDirectory[] getSubdirectories();
  PsiFile findFile(String name);
  @Override
  default boolean isDirectory() { return true; }
}
