/*
 * Declares the setters of a writable stored column. Some restate inherited setters, and four add
 * the computed, default constraint name, sequence identity and hidden properties. It has no
 * default methods, so implementers supply every body.
 */
package com.intellij.database.dialects.mssql.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.SequenceIdentity;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MsModStoredColumn extends MsStoredColumn, MsModLikeColumn {
  @Override
  void setPosition(short newValue);

  @Override
  void setComment(@Nullable String newValue);

  @Override
  void setDataType(@NotNull DataType newValue);

  @Override
  void setNotNull(boolean newValue);

  void setComputed(boolean newValue);

  void setDefaultConstraintName(@Nullable String newValue);

  @Override
  void setDefaultExpression(@Nullable String newValue);

  void setSequenceIdentity(@Nullable SequenceIdentity newValue);

  void setHidden(boolean newValue);
}
