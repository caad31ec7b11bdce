/*
 * Declares the setters shared by editable Vertica column-like elements: position, comment and data
 * type. The remaining editable behaviour comes from the generic table-or-view column, arranged and
 * named element contracts.
 */
package com.intellij.database.dialects.vertica.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.basic.BasicModArrangedElement;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModTableOrViewColumn;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface VertModLikeColumn extends VertLikeColumn, BasicModTableOrViewColumn, BasicModArrangedElement, BasicModNamedElement {
  @Override
  void setPosition(short position);

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setDataType(@NotNull DataType dataType);
}
