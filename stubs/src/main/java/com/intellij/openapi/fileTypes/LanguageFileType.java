// Stand-in for the host IDE's platform: a text file type whose files are written in one language.
package com.intellij.openapi.fileTypes;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.nio.charset.Charset;

public abstract class LanguageFileType implements FileType {
  private final Language myLanguage;

  protected LanguageFileType(Language language) { this(language, false); }

  /**
   * The secondary flag is ignored, unlike the IDE.
   */
  protected LanguageFileType(Language language, boolean secondary) { myLanguage = language; }

  public final Language getLanguage() { return myLanguage; }
  @Override
  public String toString() { return getName(); }

  /** The charset the file's content names for itself, or null. */
  public Charset extractCharsetFromFileContent(Project project, VirtualFile file, CharSequence content) { return null; }
}
