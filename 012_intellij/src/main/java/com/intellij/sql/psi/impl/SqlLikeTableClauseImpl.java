package com.intellij.sql.psi.impl;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

/**
 * LIKE table (or INHERITS (tables)) of CREATE TABLE: the tables whose columns the new one takes.
 */
public class SqlLikeTableClauseImpl extends SqlClauseImpl {
  public SqlLikeTableClauseImpl(@NotNull IElementType type) {
    super(type);
  }
}
