// Stand-in for the host IDE's platform: a language's postfix templates (codeInsight.template.postfixTemplateProvider,
// language="ID").
package com.intellij.codeInsight.template.postfix.templates;

import java.util.Set;

public interface PostfixTemplateProvider {
  Set<PostfixTemplate> getTemplates();

  /** Whether typing the character ends a key (and may expand a template). */
  boolean isTerminalSymbol(char currentChar);
}
