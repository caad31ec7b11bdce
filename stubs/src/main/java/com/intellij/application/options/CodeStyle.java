// Stand-in for the host IDE's platform: where the code style settings are found (one set for everything in this host).
package com.intellij.application.options;

import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettings;

public final class CodeStyle {
  private static final CodeStyleSettings ourSettings = new CodeStyleSettings();

  private CodeStyle() { }

  public static CodeStyleSettings getSettings(PsiFile file) { return ourSettings; }

  public static CodeStyleSettings getProjectOrDefaultSettings(com.intellij.openapi.project.Project project) { return ourSettings; }

  /** The common settings of the language in the file's settings. */
  public static com.intellij.psi.codeStyle.CommonCodeStyleSettings getLanguageSettings(PsiFile file, com.intellij.lang.Language language) {
    return getSettings(file).getCommonSettings(language);
  }

  /** The custom settings of the class in the file's settings. */
  public static <T extends com.intellij.psi.codeStyle.CustomCodeStyleSettings> T getCustomSettings(PsiFile file, Class<T> customSettingsClass) {
    return getSettings(file).getCustomSettings(customSettingsClass);
  }
}
