/*
 * Plugs SQL into the code style settings pages. It names the language, delegates creation of the
 * preview file and the sample text, and picks per page which standard options appear, some under
 * new labels. It also adds a custom spaces-around-operators option backed by SqlCodeStyleSettings.
 * Two predefined styles each write a single value into KEYWORD_CASE.
 */
package com.intellij.sql.formatter.settings;

import com.intellij.application.options.IndentOptionsEditor;
import com.intellij.application.options.SmartIndentOptionsEditor;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CodeStyleSettingsCustomizable;
import com.intellij.psi.codeStyle.LanguageCodeStyleSettingsProvider;
import com.intellij.psi.codeStyle.PredefinedCodeStyle;
import com.intellij.sql.formatter.SqlFormatUtil;
import com.intellij.sql.psi.SqlLanguage;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SqlLanguageCodeStyleSettingsProvider extends LanguageCodeStyleSettingsProvider {

  @Override
  @NotNull
  public Language getLanguage() {
    return SqlLanguage.INSTANCE;
  }

  @Override
  @Nullable
  public PsiFile createFileFromText(Project project, String text) {
    // Preview files are built by SqlCodeStyleSettingsUtil.
    return SqlCodeStyleSettingsUtil.createSqlFile(project, text);
  }

  @Override
  public String getCodeSample(@NotNull SettingsType settingsType) {
    // A separate sample is read for each settings page type.
    return SqlPreviewExamples.read(settingsType);
  }

  @Override
  public void customizeSettings(@NotNull CodeStyleSettingsCustomizable consumer,
                                @NotNull SettingsType settingsType) {
    // Only the spacing, blank-lines and wrapping pages are customized; any other type shows none
    // of these options.
    if (settingsType == SettingsType.SPACING_SETTINGS) {
      consumer.showStandardOptions("SPACE_BEFORE_METHOD_CALL_PARENTHESES",
                                   "SPACE_WITHIN_METHOD_CALL_PARENTHESES",
                                   "SPACE_BEFORE_METHOD_PARENTHESES", "SPACE_WITHIN_METHOD_PARENTHESES",
                                   "SPACE_WITHIN_PARENTHESES",
                                   "SPACE_AFTER_COMMA", "SPACE_BEFORE_COMMA");
      // The option name must match a field of SqlCodeStyleSettings. It is placed in the
      // spaces-around-operators group.
      consumer.showCustomOption(
        SqlCodeStyleSettings.class,
        "SPACES_AROUND_OPERATORS",
        "Spaces around operators",
        CodeStyleSettingsCustomizable.SPACES_AROUND_OPERATORS
      );
      // The before and within call options get the same label, so only the group each appears in
      // tells them apart. The declaration pair below works the same way.
      consumer.renameStandardOption("SPACE_BEFORE_METHOD_CALL_PARENTHESES", "Call parentheses");
      consumer.renameStandardOption("SPACE_WITHIN_METHOD_CALL_PARENTHESES", "Call parentheses");
      consumer.renameStandardOption("SPACE_BEFORE_METHOD_PARENTHESES", "Declaration parentheses");
      consumer.renameStandardOption("SPACE_WITHIN_METHOD_PARENTHESES", "Declaration parentheses");
      consumer.renameStandardOption("SPACE_WITHIN_PARENTHESES", "Parentheses expression");
    }
    else if (settingsType == SettingsType.BLANK_LINES_SETTINGS) {
      consumer.showStandardOptions("KEEP_BLANK_LINES_IN_CODE");
    }
    else if (settingsType == SettingsType.WRAPPING_AND_BRACES_SETTINGS) {
      consumer.showStandardOptions("KEEP_LINE_BREAKS", "KEEP_FIRST_COLUMN_COMMENT");
    }
  }

  @Override
  public IndentOptionsEditor getIndentOptionsEditor() {
    // The smart editor adds continuation-indent and smart-tab controls to the basic indent
    // options.
    return new SmartIndentOptionsEditor();
  }

  private static class ShortUppercaseCodeStyle extends PredefinedCodeStyle {
    ShortUppercaseCodeStyle() {
      super("Short with Uppercase", SqlLanguage.INSTANCE);
    }

    @Override
    public void apply(CodeStyleSettings settings) {
      SqlCodeStyleSettings sqlSettings = SqlFormatUtil.getSqlSettings(settings);
      // Only the keyword case changes; all other settings keep their values.
      sqlSettings.KEYWORD_CASE = 0;
    }
  }

  private static class ShortLowercaseCodeStyle extends PredefinedCodeStyle {
    ShortLowercaseCodeStyle() {
      super("Short with Lowercase", SqlLanguage.INSTANCE);
    }

    @Override
    public void apply(CodeStyleSettings settings) {
      SqlCodeStyleSettings sqlSettings = SqlFormatUtil.getSqlSettings(settings);
      // Differs from ShortUppercaseCodeStyle only in the value written, 1 instead of 0.
      sqlSettings.KEYWORD_CASE = 1;
    }
  }
}
