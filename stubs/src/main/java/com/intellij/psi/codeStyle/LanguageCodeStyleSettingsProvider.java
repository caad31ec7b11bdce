// Stand-in for the host IDE's platform: a language's entry in the code style settings (langCodeStyleSettingsProvider): its sample
// code per page and the options each page shows.
package com.intellij.psi.codeStyle;

import com.intellij.application.options.IndentOptionsEditor;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

public abstract class LanguageCodeStyleSettingsProvider {
  public enum SettingsType { BLANK_LINES_SETTINGS, SPACING_SETTINGS, WRAPPING_AND_BRACES_SETTINGS, INDENT_SETTINGS, COMMENTER_SETTINGS, LANGUAGE_SPECIFIC }

  public abstract Language getLanguage();

  /** The provider registered for the language, or null. */
  public static LanguageCodeStyleSettingsProvider forLanguage(Language language) {
    for (LanguageCodeStyleSettingsProvider provider : com.intellij.openapi.extensions.ExtensionPointName
      .<LanguageCodeStyleSettingsProvider>create("com.intellij.langCodeStyleSettingsProvider").getExtensionList()) {
      if (provider.getLanguage() == language) return provider;
    }
    return null;
  }

  public PsiFile createFileFromText(Project project, String text) { return null; }

  public abstract String getCodeSample(SettingsType settingsType);

  public void customizeSettings(CodeStyleSettingsCustomizable consumer, SettingsType settingsType) { }

  public IndentOptionsEditor getIndentOptionsEditor() { return null; }
}
