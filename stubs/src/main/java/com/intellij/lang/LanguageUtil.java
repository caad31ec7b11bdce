// Stand-in for the host IDE's platform: which language a file is in.
package com.intellij.lang;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public final class LanguageUtil {
  private LanguageUtil() { }

  /** The language of the file's type (null when its type has none). */
  public static Language getLanguageForPsi(Project project, VirtualFile file) {
    FileType type = file == null ? null : file.getFileType();
    // Applies no language substitutors, unlike the platform.
    return type instanceof LanguageFileType ? ((LanguageFileType)type).getLanguage() : null;
  }
}
