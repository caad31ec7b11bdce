/*
 * Mutable shape of a Hive table or view column. It declares setters for the position, comment and
 * data type that the read-only interface only gives defaults for.
 */
package com.intellij.database.dialects.hivebase.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.basic.BasicModArrangedElement;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModTableOrViewColumn;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface HiveBaseModLikeColumn extends HiveBaseLikeColumn, BasicModTableOrViewColumn, BasicModArrangedElement, BasicModNamedElement {
  /**
   * Takes a short, the same type getPosition returns.
   */
  @Override
  void setPosition(short value);

  @Override
  void setComment(@Nullable String value);

  @Override
  void setDataType(@NotNull DataType dataType);
}
