// Stand-in for the host IDE's platform: the live template macro complete(): its variable's value is what the user picks from the
// completion that opens when the variable's field is focused (headless: no popup opens, the value stays empty).
package com.intellij.codeInsight.template.macro;

import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.ExpressionContext;
import com.intellij.codeInsight.template.Macro;
import com.intellij.codeInsight.template.Result;

public class CompleteMacro extends Macro {
  @Override
  public String getName() {
    return "complete";
  }

  @Override
  public Result calculateResult(Expression[] params, ExpressionContext context) {
    return new Result() {
      @Override
      public String toString() {
        return "";
      }
    };
  }
}
