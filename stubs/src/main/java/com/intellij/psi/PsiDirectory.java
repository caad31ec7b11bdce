// Stand-in for the host IDE's platform: a directory seen as an element.
package com.intellij.psi;

public interface PsiDirectory extends PsiFileSystemItem {
  PsiDirectory getParentDirectory();
  @Override
  default PsiDirectory getParent() { return getParentDirectory(); }

  /** The file of the name in this folder, or null. */
  PsiFile findFile(String name);

  PsiDirectory findSubdirectory(String name);

  /** Creates the (empty) file of the name in this folder. */
  PsiFile createFile(String name) throws com.intellij.util.IncorrectOperationException;

  PsiDirectory createSubdirectory(String name) throws com.intellij.util.IncorrectOperationException;
}
