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

  /** The files of this folder (its subfolders not among them). */
  default PsiFile[] getFiles() {
    java.util.List<PsiFile> files = new java.util.ArrayList<>();
    for (com.intellij.openapi.vfs.VirtualFile child : getVirtualFile().getChildren()) {
      PsiFile file = child.isDirectory() ? null : getManager().findFile(child);
      if (file != null) files.add(file);
    }
    return files.toArray(PsiFile.EMPTY_ARRAY);
  }
}
