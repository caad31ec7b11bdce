package com.intellij.sql.dialects.postgres.psi;

import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.impl.SqlAsExpressionImpl;

import org.jetbrains.annotations.NotNull;

/**
 * An alias of FROM that gives its columns with their types ("f() AS t(a int, b text)"), as a function returning
 * records needs.
 */
public class PgTypedAliasDefinitionImpl extends SqlAsExpressionImpl {
  /**
   * Only the element type is passed on; the alias behaves as a common AS expression.
   */
  public PgTypedAliasDefinitionImpl(@NotNull IElementType type) {
    super(type);
  }
}
