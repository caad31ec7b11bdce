// Stand-in for the host IDE's platform: decides the language a file of a language is really in (an SQL file's dialect, from the
// project's settings).
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public abstract class LanguageSubstitutor {
  /** The file's language, or null to keep the file type's. */
  public abstract Language getLanguage(VirtualFile file, Project project);
}
