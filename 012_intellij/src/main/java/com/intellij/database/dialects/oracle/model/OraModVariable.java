package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.basic.BasicModNamedElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the ModVariable kinds share.
 */
public interface OraModVariable extends OraVariable, BasicModNamedElement {
  void setComment(@Nullable String comment);

  void setDataType(@NotNull DataType dataType);

  /**
   * The position is a short.
   */
  void setPosition(short position);
}
