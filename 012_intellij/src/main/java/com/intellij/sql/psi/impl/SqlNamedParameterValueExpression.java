package com.intellij.sql.psi.impl;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

/**
 * An argument passed by name ({@code name => value}): the parameter's name and the value.
 */
public class SqlNamedParameterValueExpression extends SqlExpressionImpl {
  /**
   * Adds nothing to SqlExpressionImpl.
   */
  public SqlNamedParameterValueExpression(@NotNull IElementType type) {
    super(type);
  }
}
