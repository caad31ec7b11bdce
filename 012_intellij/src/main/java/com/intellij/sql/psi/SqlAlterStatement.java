package com.intellij.sql.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * ALTER of an object.
 */
public interface SqlAlterStatement extends SqlStatement {
  /**
   * The target may be null; the instruction list is never null but may be empty.
   */
  @Nullable SqlReferenceExpression getAlterTargetReference();

  @NotNull List<SqlAlterInstruction> getAlterInstructions();
}
