package com.intellij.sql.psi;

import org.jetbrains.annotations.Nullable;

/**
 * The part of a data-changing statement that names its target and values.
 */
public interface SqlDmlInstruction extends SqlCompositeElement {
  /**
   * The target table as written (its reference, or the reference with an alias), or null.
   */
  @Nullable SqlExpression getTargetExpression();
}
