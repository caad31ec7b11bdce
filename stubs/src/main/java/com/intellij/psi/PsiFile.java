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
  @Override
  default boolean isDirectory() { return false; }
  default PsiFile getOriginalFile() { return this; }
  default long getModificationStamp() { VirtualFile file = getVirtualFile(); return file == null ? 0 : file.getModificationStamp(); }
  default PsiDirectory getContainingDirectory() { return null; }
  @Override
  default PsiManager getManager() { return getViewProvider().getManager(); }
  @Override
  default boolean isPhysical() { return getViewProvider().isEventSystemEnabled(); }
  @Override
  default void accept(PsiElementVisitor visitor) { visitor.visitFile(this); }
}
