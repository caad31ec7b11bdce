package com.intellij.sql.psi.impl;

import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.SqlIntervalLiteralExpression;

import org.jetbrains.annotations.NotNull;

/**
 * An interval literal.
 */
public class SqlIntervalLiteralExpressionImpl extends SqlLiteralExpressionImpl implements SqlIntervalLiteralExpression {
  /**
   * Typed by SqlLiteralExpressionImpl, which maps the interval literal element to the INTERVAL
   * category.
   */
  public SqlIntervalLiteralExpressionImpl(@NotNull IElementType type) {
    super(type);
  }
}
