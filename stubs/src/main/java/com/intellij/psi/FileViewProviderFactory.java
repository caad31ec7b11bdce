// Stand-in for the host IDE's platform: what a language registers (lang.fileViewProviderFactory) to make the view provider of
// its files (one with several trees, say).
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.lang.LanguageExtension;
import com.intellij.openapi.vfs.VirtualFile;

public interface FileViewProviderFactory {
  LanguageExtension<FileViewProviderFactory> EP = new LanguageExtension<>("com.intellij.lang.fileViewProviderFactory");
  /** The factories registered for a file type (fileType.fileViewProviderFactory), for files of no language. */
  com.intellij.openapi.fileTypes.FileTypeExtension<FileViewProviderFactory> FILE_TYPE_EP =
    new com.intellij.openapi.fileTypes.FileTypeExtension<>("com.intellij.fileType.fileViewProviderFactory");

  FileViewProvider createFileViewProvider(VirtualFile file, Language language, PsiManager manager, boolean eventSystemEnabled);
}
