package com.intellij.lang.javascript.formatter;

import com.intellij.formatting.FormattingMode;
import com.intellij.formatting.FormattingModel;
import com.intellij.formatting.FormattingModelBuilder;
import com.intellij.formatting.FormattingModelProvider;
import com.intellij.formatting.Indent;
import com.intellij.lang.Language;
import com.intellij.lang.javascript.formatter.blocks.JSBlock;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettings;

/**
 * The formatting model of a JavaScript file (lang.formatter): the file's block with the context of its dialect (TypeScript's
 * spacing and sub-blocks for TypeScript).
 */
public class JavascriptFormattingModelBuilder implements FormattingModelBuilder {
  @Override
  public FormattingModel createModel(PsiElement element, CodeStyleSettings settings) {
    PsiFile file = element.getContainingFile();
    Language dialect = file.getLanguage();
    // The settings class is chosen by the file's language, so any element inside the file is
    // formatted with its dialect's settings.
    JSCodeStyleSettings dialectSettings = settings.getCustomSettings(JSCodeStyleSettings.getSettingsClass(dialect));
    // The mode is always REFORMAT here, whatever operation asked for the model.
    JSBlockContext context = new JSBlockContext(settings, dialect, dialectSettings, FormattingMode.REFORMAT);
    // The root block starts at column zero and has no parent alignment or wrap. With no child
    // alignment factory, its children fall back to the context's local factory.
    JSBlock root = new JSBlock(file.getNode(), null, Indent.getAbsoluteNoneIndent(), null, context, null);
    return FormattingModelProvider.createFormattingModelForPsiFile(file, root, settings);
  }
}
