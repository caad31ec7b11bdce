package com.intellij.sql.psi.impl;

import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.SqlParameter;

import org.jetbrains.annotations.NotNull;

/**
 * A parameter of a prepared query (?, :name, $1).
 */
public class SqlParameterImpl extends SqlReferenceExpressionImpl implements SqlParameter {
  /**
   * Resolved and typed as a reference expression. The class adds only the SqlParameter type.
   */
  public SqlParameterImpl(@NotNull IElementType type) {
    super(type);
  }
}
