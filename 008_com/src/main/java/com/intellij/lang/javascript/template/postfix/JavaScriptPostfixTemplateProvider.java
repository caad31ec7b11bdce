package com.intellij.lang.javascript.template.postfix;

import com.intellij.codeInsight.template.postfix.templates.PostfixTemplate;
import com.intellij.codeInsight.template.postfix.templates.PostfixTemplateProvider;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * JavaScript's postfix templates (codeInsight.template.postfixTemplateProvider, for JavaScript and its dialects).
 */
public class JavaScriptPostfixTemplateProvider implements PostfixTemplateProvider {
  /**
   * A LinkedHashSet keeps the templates in the order the constructor adds them, with no
   * duplicates.
   */
  private final Set<PostfixTemplate> myTemplates = new LinkedHashSet<>();

  public JavaScriptPostfixTemplateProvider() {
    myTemplates.add(new JSForOfPostfixTemplate());
    myTemplates.add(new JSIntroduceVarPostfixTemplate());
    myTemplates.add(new JSIntroduceLetPostfixTemplate());
    myTemplates.add(new JSIntroduceConstPostfixTemplate());
  }

  @Override
  public Set<PostfixTemplate> getTemplates() {
    return myTemplates;
  }

  @Override
  public boolean isTerminalSymbol(char currentChar) {
    // Only '.' and '!' may separate an expression from a template key; any other character does
    // not start a postfix lookup.
    return currentChar == '.' || currentChar == '!';
  }
}
