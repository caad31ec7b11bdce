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

  /** Grows with each change of the file's text (its document's stamp; else the file's). */
  default long getModificationStamp() {
    com.intellij.openapi.editor.Document document = com.intellij.psi.PsiDocumentManager.getInstance(getProject()).getDocument(this);
    if (document != null) return document.getModificationStamp();
    VirtualFile file = getVirtualFile();
    return file == null ? 0 : file.getModificationStamp();
  }
  FileType getFileType();
  @Override
  FileASTNode getNode();
  @Override
  default PsiFile getContainingFile() { return this; }
  default PsiFile getOriginalFile() { return this; }
  /**
   * Always null in this stub, while the platform gives a file on disk its directory.
   */
  default PsiDirectory getContainingDirectory() { return null; }
  @Override
  default PsiManager getManager() { return getViewProvider().getManager(); }
  @Override
  default void accept(PsiElementVisitor visitor) { visitor.visitFile(this); }
}
