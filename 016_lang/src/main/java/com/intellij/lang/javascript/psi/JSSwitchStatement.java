package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "switch (expression) { case clauses }".
 */
public interface JSSwitchStatement extends JSStatement {
  @Nullable
  JSExpression getSwitchExpression();

  @NotNull
  JSCaseClause[] getCaseClauses();

  /** The statements of all its case clauses, in order. */
  @NotNull
  JSStatement[] getStatements();
}
