// Stand-in for the host IDE's platform: the language substitutors registered per language (lang.substitutor).
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.lang.LanguageExtension;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public final class LanguageSubstitutors extends LanguageExtension<LanguageSubstitutor> {
  private static final LanguageSubstitutors ourInstance = new LanguageSubstitutors();

  private LanguageSubstitutors() { super("com.intellij.lang.substitutor"); }

  public static LanguageSubstitutors getInstance() { return ourInstance; }

  /** The language the file is in: what the first substitutor of its language gives, else the language. */
  public Language substituteLanguage(Language language, VirtualFile file, Project project) {
    for (LanguageSubstitutor substitutor : forKey(language)) {
      Language substituted = substitutor.getLanguage(file, project);
      if (substituted != null) return substituted;
    }
    return language;
  }
}
