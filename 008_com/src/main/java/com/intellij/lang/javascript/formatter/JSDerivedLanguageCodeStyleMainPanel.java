/*
 * Base code style settings panel for languages derived from JavaScript. initCommonJSTabs always
 * adds the indent tab. It adds the spaces, wrapping and blank-lines tabs only when a settings
 * provider exists for the settings language, and the spaces preview is highlighted as the preview
 * language. When language settings are applied, the JavaScript custom settings are copied from the
 * source language's settings class into the default language's class. apply bumps the custom
 * settings version when something changed, before delegating.
 */
package com.intellij.lang.javascript.formatter;

import com.intellij.application.options.TabbedLanguageCodeStylePanel;
import com.intellij.lang.Language;
import com.intellij.lang.javascript.JavascriptLanguage;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.fileTypes.EditorHighlighterProvider;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeEditorHighlighterProviders;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.LanguageCodeStyleSettingsProvider;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ReflectionUtil;

import org.jetbrains.annotations.Nullable;

public class JSDerivedLanguageCodeStyleMainPanel extends TabbedLanguageCodeStylePanel {

  protected JSDerivedLanguageCodeStyleMainPanel(@Nullable final Language language, CodeStyleSettings currentSettings, CodeStyleSettings settings) {
    super(language, currentSettings, settings);
  }

  protected final void initCommonJSTabs(CodeStyleSettings settings, final Language settingsLanguage, final Language previewLanguage) {
    LanguageCodeStyleSettingsProvider provider = LanguageCodeStyleSettingsProvider.forLanguage(settingsLanguage);

    addIndentOptionsTab(settings);

    if (provider != null) {
      addTab(new MySpacesPanel(this, settings) {
        @Nullable
        @Override
        protected EditorHighlighter createHighlighter(EditorColorsScheme scheme) {
          // Falls back to the panel's own file type when the preview language has no associated
          // file type.
          FileType fileType = ObjectUtils.coalesce(previewLanguage.getAssociatedFileType(), getFileType());
          EditorHighlighterProvider highlighterProvider = FileTypeEditorHighlighterProviders.INSTANCE.forFileType(fileType);
          return highlighterProvider.getEditorHighlighter(
            ProjectUtil.guessCurrentProject(getPanel()), fileType, null, scheme);
        }
      });

      addWrappingAndBracesTab(settings);
      addBlankLinesTab(settings);
    }
  }

  @Override
  protected void applyLanguageSettings(Language lang, CodeStyleSettings rootSettings, CodeStyleSettings targetSettings) {
    super.applyLanguageSettings(lang, rootSettings, targetSettings);

    // Only JavaScript-kind languages get the custom settings copy; other languages take just the
    // base behaviour.
    if (lang.isKindOf(JavascriptLanguage.INSTANCE)) {
      final JSCodeStyleSettings sourceCustomSettings = rootSettings.getCustomSettings(JSCodeStyleSettings.getSettingsClass(lang));
      final JSCodeStyleSettings targetCodeStyleSettings = targetSettings.getCustomSettings(JSCodeStyleSettings.getSettingsClass(getDefaultLanguage()));
      // Only the public fields reachable through JSCommentPostFormatProcessor's sibling class
      // JSCodeStyleSettings.getFields() are copied, so public fields declared only in a dialect
      // subclass are not.
      ReflectionUtil.copyFields(JSCodeStyleSettings.class.getFields(), sourceCustomSettings, targetCodeStyleSettings, null);
    }
  }

  @Override
  public void apply(CodeStyleSettings settings) throws ConfigurationException {
    // The version is bumped only when the panel holds changes, and it is done before super.apply
    // writes them, on the default language's custom settings.
    if (isModified(settings)) {
      // update settings version
      getCurrentSettings().getCustomSettings(JSCodeStyleSettings.getSettingsClass(getDefaultLanguage())).updateVersion();
    }
    super.apply(settings);

  }
}
