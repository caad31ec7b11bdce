// Stand-in for the host IDE's platform: the formatting model builders of the languages (lang.formatter).
package com.intellij.lang;

import com.intellij.formatting.FormattingModelBuilder;
import com.intellij.psi.PsiElement;

public final class LanguageFormatting extends LanguageExtension<FormattingModelBuilder> {
  public static final LanguageFormatting INSTANCE = new LanguageFormatting();

  private LanguageFormatting() { super("com.intellij.lang.formatter"); }

  public FormattingModelBuilder forContext(PsiElement context) { return forLanguage(context.getContainingFile().getLanguage()); }
}
