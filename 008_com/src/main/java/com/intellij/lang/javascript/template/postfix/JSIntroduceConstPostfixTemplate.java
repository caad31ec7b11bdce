/*
 * Runs the introduce-variable postfix flow of JSIntroduceVarPostfixTemplate under the key "const",
 * choosing among all expressions at the caret offset. It declares the new variable as const.
 */
package com.intellij.lang.javascript.template.postfix;

import com.intellij.lang.javascript.refactoring.introduceVariable.Settings;

import org.jetbrains.annotations.NotNull;

public class JSIntroduceConstPostfixTemplate extends JSIntroduceVarPostfixTemplate {
  public JSIntroduceConstPostfixTemplate() {
    super("const", "const name = expr", JSPostfixTemplateUtils.selectorAllExpressionsWithCurrentOffset());
  }

  @NotNull
  protected Settings.IntroducedVarType getIntroduceVarType() {
    return Settings.IntroducedVarType.CONST;
  }
}
