package com.intellij.sql.psi;

import org.jetbrains.annotations.Nullable;

/**
 * A statement whose references resolve in the context of a target table (a trigger's table).
 */
public interface SqlTargetContextProvider {
  /**
   * References in the statement resolve against this table; null when none.
   */
  @Nullable SqlReferenceExpression getTargetContextExpression();
}
