package com.intellij.sql.dialects.postgres.psi;

import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.impl.SqlRaiseStatementImpl;

import org.jetbrains.annotations.NotNull;

/**
 * RAISE [level] 'format' [, expressions] [USING option = value] in a procedural body.
 */
public class PgRaiseStatement extends SqlRaiseStatementImpl {
  /**
   * Only the element type is taken; all behaviour is that of the common RAISE statement.
   */
  public PgRaiseStatement(@NotNull IElementType type) {
    super(type);
  }
}
