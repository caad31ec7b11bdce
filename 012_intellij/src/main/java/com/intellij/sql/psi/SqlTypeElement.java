package com.intellij.sql.psi;

import com.intellij.database.model.DataType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A data type as written.
 */
public interface SqlTypeElement extends SqlCompositeElement {
  @NotNull SqlType getSqlType();

  /**
   * Unlike getSqlType, may return null instead of a fallback type.
   */
  @Nullable SqlType findSqlType();

  @NotNull String getDisplayName();

  default @NotNull DataType getDataType() {
    return getSqlType().getDataType();
  }
}
