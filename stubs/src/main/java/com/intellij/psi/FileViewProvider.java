// Stand-in for the host IDE's platform: what holds a file's text and its element tree(s).
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;
import java.util.Set;

public interface FileViewProvider extends UserDataHolder {
  PsiManager getManager();
  VirtualFile getVirtualFile();
  CharSequence getContents();
  Language getBaseLanguage();
  Set<Language> getLanguages();
  PsiFile getPsi(Language target);
  List<PsiFile> getAllFiles();
  boolean isEventSystemEnabled();
  boolean isPhysical();
  default FileType getFileType() { return getVirtualFile().getFileType(); }
  default long getModificationStamp() { return getVirtualFile().getModificationStamp(); }
  /** The file's text as a document. */
  default com.intellij.openapi.editor.Document getDocument() { return new com.intellij.openapi.editor.impl.DocumentImpl(getContents()); }
  default PsiElement findElementAt(int offset) { PsiFile file = getPsi(getBaseLanguage()); return file == null ? null : file.findElementAt(offset); }
}
