// Stand-in for the host IDE's platform: a template variable's expression that starts with the initial expression's value.
package com.intellij.codeInsight.template.impl;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.ExpressionContext;
import com.intellij.codeInsight.template.Result;

public class VariableNode extends Expression {
  private final String myName;
  private final Expression myInitialValue;

  public VariableNode(String name, Expression initialValue) {
    myName = name;
    myInitialValue = initialValue;
  }

  public String getName() {
    return myName;
  }

  @Override
  public Result calculateResult(ExpressionContext context) {
    // Unlike the platform, there is no fallback to the variable's current value.
    return myInitialValue == null ? null : myInitialValue.calculateResult(context);
  }

  @Override
  public LookupElement[] calculateLookupItems(ExpressionContext context) {
    return myInitialValue == null ? LookupElement.EMPTY_ARRAY : myInitialValue.calculateLookupItems(context);
  }
}
