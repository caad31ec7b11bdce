// Stand-in for the host IDE's platform: what holds a file's text and its element tree(s).
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.openapi.vfs.VirtualFile;

public interface FileViewProvider extends UserDataHolder {
  PsiManager getManager();
  VirtualFile getVirtualFile();
  CharSequence getContents();
  Language getBaseLanguage();
  PsiFile getPsi(Language target);
  default FileType getFileType() { return getVirtualFile().getFileType(); }
  /** The file's text as a document: that of its tree; committing a change of it parses the tree again from it. */
  default com.intellij.openapi.editor.Document getDocument() {
    PsiFile file = getPsi(getBaseLanguage());
    if (file == null) return new com.intellij.openapi.editor.impl.DocumentImpl(getContents());
    // Each call makes a new document here, unlike the host, which gives the file's one shared
    // document.
    com.intellij.openapi.editor.Document document = new com.intellij.openapi.editor.impl.DocumentImpl(file.getText());
    PsiDocumentManager.bindToTree(document, file);
    return document;
  }
  /** The trees of the file (one for a file of one language). */
  default java.util.List<PsiFile> getAllFiles() {
    PsiFile file = getPsi(getBaseLanguage());
    return file == null ? java.util.List.of() : java.util.List.of(file);
  }
  default boolean isEventSystemEnabled() { return true; }
  /** The leaf at the offset in the tree of the base language. */
  default PsiElement findElementAt(int offset) {
    PsiFile file = getPsi(getBaseLanguage());
    return file == null ? null : file.findElementAt(offset);
  }
}
