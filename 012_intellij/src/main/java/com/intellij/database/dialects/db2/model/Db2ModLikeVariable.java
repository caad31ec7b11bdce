/*
 * Mutable DB2 variable-like element combining typed, named and module-element contracts; it adds a
 * read-only flag and declares setters for comment, a non-null data type and a nullable default
 * expression.
 */
package com.intellij.database.dialects.db2.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModTypedElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Db2ModLikeVariable extends Db2LikeVariable, BasicModTypedElement, BasicModNamedElement, Db2ModLikeModuleElement {


  @Override
  void setComment(@Nullable String comment);

  @Override
  void setDataType(@NotNull DataType dataType);

  void setReadOnly(boolean readOnly);

  @Override
  void setDefaultExpression(@Nullable String defaultExpression);
}
