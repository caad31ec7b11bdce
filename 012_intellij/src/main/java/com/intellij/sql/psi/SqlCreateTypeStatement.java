package com.intellij.sql.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * CREATE TYPE.
 */
public interface SqlCreateTypeStatement extends SqlCreateStatement, SqlDefinition {
  @Override
  @Nullable SqlNameElement getNameElement();

  /**
   * Never null, unlike the name element.
   */
  @NotNull SqlType getSqlType();
}
