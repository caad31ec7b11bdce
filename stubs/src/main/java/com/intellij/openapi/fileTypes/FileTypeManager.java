// Stand-in for the host IDE's platform: the file type registry: filled from the fileType and fileTypeFactory extensions.
package com.intellij.openapi.fileTypes;

import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.impl.FileTypeManagerImpl;
import com.intellij.openapi.vfs.VirtualFile;

public abstract class FileTypeManager extends FileTypeRegistry {
  private static final FileTypeManager ourInstance = new FileTypeManagerImpl();

  public static FileTypeManager getInstance() { return ourInstance; }

  public abstract FileType getFileTypeByFileName(CharSequence fileName);
  public abstract FileType getFileTypeByFile(VirtualFile file);
  public abstract LanguageFileType findFileTypeByLanguage(Language language);
}
