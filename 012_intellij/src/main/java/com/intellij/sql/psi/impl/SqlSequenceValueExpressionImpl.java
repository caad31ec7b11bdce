package com.intellij.sql.psi.impl;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

/**
 * NEXT VALUE FOR sequence (and the like): the next number of the sequence it names.
 */
public class SqlSequenceValueExpressionImpl extends SqlExpressionImpl {
  /**
   * The type and the rest come from SqlExpressionImpl; nothing is overridden.
   */
  public SqlSequenceValueExpressionImpl(@NotNull IElementType type) {
    super(type);
  }
}
