package com.intellij.sql.dialects.redshift.psi;

import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.impl.SqlStatementImpl;

import org.jetbrains.annotations.NotNull;

/**
 * Redshift's UNLOAD ('query') TO 'location' [options]: writes the result of the query into files.
 */
public class RsUnloadStatementImpl extends SqlStatementImpl {
  /**
   * Only the element type is taken; otherwise handled like any statement.
   */
  public RsUnloadStatementImpl(@NotNull IElementType type) {
    super(type);
  }
}
