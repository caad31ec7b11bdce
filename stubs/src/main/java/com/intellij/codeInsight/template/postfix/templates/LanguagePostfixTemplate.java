// Stand-in for the host IDE's platform: the postfix template providers of the languages.
package com.intellij.codeInsight.template.postfix.templates;

import com.intellij.lang.LanguageExtension;

public final class LanguagePostfixTemplate {
  public static final LanguageExtension<PostfixTemplateProvider> LANG_EP =
    new LanguageExtension<>("com.intellij.codeInsight.template.postfixTemplateProvider");

  private LanguagePostfixTemplate() { }
}
