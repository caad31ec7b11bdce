// Stand-in for the host IDE's platform: a live template macro: computes a variable's value from its parameters and the context.
package com.intellij.codeInsight.template;

public abstract class Macro {
  public abstract String getName();

  public abstract Result calculateResult(Expression[] params, ExpressionContext context);
}
