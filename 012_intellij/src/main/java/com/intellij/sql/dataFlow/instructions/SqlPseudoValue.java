package com.intellij.sql.dataFlow.instructions;

import org.jetbrains.annotations.NotNull;

/**
 * A value as a flow graph sees it: only where it comes from.
 */
public final class SqlPseudoValue {
  /**
   * No equals is defined, so two values are equal only when they are the same object.
   */
  private final SqlPseudoValueSource mySource;

  public SqlPseudoValue(@NotNull SqlPseudoValueSource source) {
    mySource = source;
  }

  public @NotNull SqlPseudoValueSource getSource() {
    return mySource;
  }
}
