/*
 * Gives column-like elements the COLUMN kind and defaults of position 0, a null comment and the
 * NO_DATA_TYPE sentinel. Each implementer reports these values unless it overrides them.
 */
package com.intellij.database.dialects.vertica.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicArrangedElement;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicTableOrViewColumn;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface VertLikeColumn extends BasicTableOrViewColumn, BasicArrangedElement, BasicNamedElement {
  @NotNull
  @Override
  default ObjectKind getKind() {return ObjectKind.COLUMN;}

  /**
   * Every implementer reports position 0 unless it overrides this.
   */
  @Override
  default short getPosition() {return 0;}

  @Override
  @Nullable
  default String getComment() {return null;}

  @NotNull
  @Override
  default DataType getDataType() {return ModelConsts.NO_DATA_TYPE;}
}
