/*
 * Shared read-only shape of a Hive table or view column. Its kind is fixed to COLUMN. Position
 * defaults to zero, comment to null and data type to the model's no-data-type constant.
 */
package com.intellij.database.dialects.hivebase.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicArrangedElement;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicTableOrViewColumn;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface HiveBaseLikeColumn extends BasicTableOrViewColumn, BasicArrangedElement, BasicNamedElement {
  @NotNull
  @Override
  default ObjectKind getKind() {return ObjectKind.COLUMN;}

  @Override
  default short getPosition() { return 0; }

  @Override
  default @Nullable String getComment() {
    return null;
  }

  @Override
  default @NotNull DataType getDataType() {
    // Returns a shared constant instead of null, which keeps the @NotNull contract when no type is
    // known.
    return ModelConsts.NO_DATA_TYPE;
  }
}
