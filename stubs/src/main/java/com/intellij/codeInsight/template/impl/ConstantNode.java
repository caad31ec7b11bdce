// Stand-in for the host IDE's platform: a template variable's expression whose value is a fixed text.
package com.intellij.codeInsight.template.impl;

import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.ExpressionContext;
import com.intellij.codeInsight.template.Result;
import com.intellij.codeInsight.template.TextResult;

public class ConstantNode extends Expression {
  private final Result myValue;

  public ConstantNode(String value) {
    myValue = new TextResult(value);
  }

  @Override
  public Result calculateResult(ExpressionContext context) {
    return myValue;
  }
}
