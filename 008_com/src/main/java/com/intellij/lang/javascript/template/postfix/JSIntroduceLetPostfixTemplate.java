/*
 * Runs the same introduce-variable postfix flow under the key "let" and declares the new variable
 * with let. Its selector is wrapped so the template is offered only where the LET_DEFINITIONS
 * language feature is available.
 */
package com.intellij.lang.javascript.template.postfix;

import com.intellij.lang.javascript.dialects.JSLanguageFeature;
import com.intellij.lang.javascript.refactoring.introduceVariable.Settings;

import org.jetbrains.annotations.NotNull;

public class JSIntroduceLetPostfixTemplate extends JSIntroduceVarPostfixTemplate {
  public JSIntroduceLetPostfixTemplate() {
    super("let", "let name = expr",
          JSPostfixTemplateUtils.selectorWithFeature(
            JSPostfixTemplateUtils.selectorAllExpressionsWithCurrentOffset(),
            JSLanguageFeature.LET_DEFINITIONS, null));
  }

  @NotNull
  protected Settings.IntroducedVarType getIntroduceVarType() {
    return Settings.IntroducedVarType.LET;
  }
}
