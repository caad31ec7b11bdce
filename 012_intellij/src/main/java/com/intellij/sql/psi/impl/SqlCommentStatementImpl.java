package com.intellij.sql.psi.impl;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

/**
 * COMMENT ON object IS 'text': the statement that sets an object's comment.
 */
public class SqlCommentStatementImpl extends SqlStatementImpl {
  /**
   * Adds nothing to a statement beyond its own node class.
   */
  public SqlCommentStatementImpl(@NotNull IElementType type) {
    super(type);
  }
}
