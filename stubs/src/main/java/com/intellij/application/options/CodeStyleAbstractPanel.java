// Stand-in for the host IDE's platform: a tab of a language's code style settings page (its fields, applied to and
// reset from the settings).
package com.intellij.application.options;

import com.intellij.lang.Language;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.codeStyle.CodeStyleSettings;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nullable;

public abstract class CodeStyleAbstractPanel {
  /**
   * Keeps none of the arguments, which the platform's panel stores.
   */
  protected CodeStyleAbstractPanel(@Nullable Language defaultLanguage, @Nullable CodeStyleSettings currentSettings, CodeStyleSettings settings) {
  }

  protected abstract int getRightMargin();

  protected abstract @Nullable EditorHighlighter createHighlighter(EditorColorsScheme scheme);

  protected abstract FileType getFileType();

  protected abstract @Nullable String getPreviewText();

  public abstract void apply(CodeStyleSettings settings) throws com.intellij.openapi.options.ConfigurationException;

  public abstract boolean isModified(CodeStyleSettings settings);

  public abstract @Nullable JComponent getPanel();

  protected abstract void resetImpl(CodeStyleSettings settings);

  protected String getTabTitle() {
    return "Other";
  }
}
