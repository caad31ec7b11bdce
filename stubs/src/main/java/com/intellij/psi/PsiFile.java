// Stand-in for the host IDE's platform: a file's tree root element.
package com.intellij.psi;

import com.intellij.lang.FileASTNode;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;

public interface PsiFile extends PsiFileSystemItem {
  PsiFile[] EMPTY_ARRAY = new PsiFile[0];

  @Override
  VirtualFile getVirtualFile();
  FileViewProvider getViewProvider();
  FileType getFileType();
  @Override
  FileASTNode getNode();
  @Override
  default PsiFile getContainingFile() { return this; }
  default PsiFile getOriginalFile() { return this; }
  default PsiDirectory getContainingDirectory() { return null; }
  @Override
  default PsiManager getManager() { return getViewProvider().getManager(); }
  @Override
  default void accept(PsiElementVisitor visitor) { visitor.visitFile(this); }
}
