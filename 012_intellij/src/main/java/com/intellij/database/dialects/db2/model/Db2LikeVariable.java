/*
 * Describes a typed, named DB2 module variable. By default it has no comment, the NO_DATA_TYPE
 * constant as its type, is not read-only and has no default expression.
 */
package com.intellij.database.dialects.db2.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicTypedElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Db2LikeVariable extends BasicTypedElement, BasicNamedElement, Db2LikeModuleElement {
  @Override
  default @Nullable String getComment() { return null; }

  /**
   * Returns a non-null sentinel instead of null.
   */
  @Override
  default @NotNull DataType getDataType() { return ModelConsts.NO_DATA_TYPE; }

  default boolean isReadOnly() { return false; }

  @Override
  default @Nullable String getDefaultExpression() { return null; }
}
