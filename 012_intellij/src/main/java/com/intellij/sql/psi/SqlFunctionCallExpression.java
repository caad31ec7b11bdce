package com.intellij.sql.psi;

import com.intellij.sql.dialects.BuiltinFunction;

import org.jetbrains.annotations.Nullable;

/**
 * A call of a function.
 */
public interface SqlFunctionCallExpression extends SqlExpression {
  /**
   * The name reference of the call, or null when none is parsed.
   */
  @Nullable SqlReferenceExpression getNameElement();

  /**
   * What is called: the function's name.
   */
  default @Nullable SqlExpression getCallableExpression() {
    // By default the name is what gets called; a subtype may return another expression.
    return getNameElement();
  }

  @Nullable SqlExpressionList getParameterList();

  @Nullable BuiltinFunction getFunctionDefinition();
}
