package com.intellij.database.model.basic;

import com.intellij.database.model.DasTypedObject;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An element with a data type.
 */
public interface BasicTypedElement extends BasicElement, DasTypedObject {
  @Override
  default @NotNull DataType getDataType() {
    // Never null: an untyped element reports the NO_DATA_TYPE marker instead.
    return ModelConsts.NO_DATA_TYPE;
  }

  default @Nullable String getDefaultExpression() {
    return null;
  }

  @Override
  default @Nullable String getDefault() {
    // getDefault and getDefaultExpression stay in step unless only one of them is overridden.
    return getDefaultExpression();
  }
}
