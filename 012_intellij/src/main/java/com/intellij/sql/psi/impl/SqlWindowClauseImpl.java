package com.intellij.sql.psi.impl;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

/**
 * WINDOW name AS (...), ...: the windows a query's OVER clauses name.
 */
public class SqlWindowClauseImpl extends SqlClauseImpl {
  public SqlWindowClauseImpl(@NotNull IElementType type) {
    super(type);
  }
}
