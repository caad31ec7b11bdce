// Stand-in for the host IDE's platform: a file type a plug-in puts in place of a file's own (a template language's, say).
package com.intellij.util.indexing;

import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.Icon;

public final class SubstitutedFileType extends LanguageFileType {
  private final FileType myOriginalFileType;
  private final FileType myFileType;

  private SubstitutedFileType(FileType originalFileType, LanguageFileType substitutionFileType, Language language) {
    super(language);
    myOriginalFileType = originalFileType;
    myFileType = substitutionFileType;
  }

  /** The file's type with its language substituted; no plug-in here substitutes languages, so the type as it is. */
  public static FileType substituteFileType(VirtualFile file, FileType fileType, Project project) {
    return fileType;
  }

  public FileType getOriginalFileType() { return myOriginalFileType; }
  public FileType getFileType() { return myFileType; }

  @Override public String getName() { return myFileType.getName(); }
  @Override public String getDescription() { return myFileType.getDescription(); }
  @Override public String getDefaultExtension() { return myFileType.getDefaultExtension(); }
  @Override public Icon getIcon() { return myFileType.getIcon(); }
}
