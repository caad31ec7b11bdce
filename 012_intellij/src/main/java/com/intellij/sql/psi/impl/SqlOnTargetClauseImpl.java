package com.intellij.sql.psi.impl;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * ON target of a statement (a trigger's table, a grant's object): the names in the statement's
 * other parts do not see what the clause declares.
 */
public class SqlOnTargetClauseImpl extends SqlClauseImpl {
  /**
   * Adds nothing to SqlClauseImpl.
   */
  public SqlOnTargetClauseImpl(@NotNull IElementType type) {
    super(type);
  }
}
