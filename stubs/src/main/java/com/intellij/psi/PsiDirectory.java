// Stand-in for the host IDE's platform: a directory seen as an element.
package com.intellij.psi;

public interface PsiDirectory extends PsiFileSystemItem {
  PsiDirectory getParentDirectory();
  @Override
  default PsiDirectory getParent() { return getParentDirectory(); }
}
