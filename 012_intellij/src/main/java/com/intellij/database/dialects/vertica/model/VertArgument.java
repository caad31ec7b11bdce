/*
 * Defaults for a Vertica routine argument in the database model. It reports kind `ARGUMENT` and
 * direction `IN`, with neutral placeholders for position, comment, data type and default
 * expression that implementations can override.
 */
package com.intellij.database.dialects.vertica.model;

import com.intellij.database.model.DasArgument;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicArgument;
import com.intellij.database.model.basic.BasicArrangedElement;
import com.intellij.database.model.basic.BasicNamedElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface VertArgument extends BasicArgument, BasicArrangedElement, BasicNamedElement {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.ARGUMENT;
  }

  @Override
  default short getPosition() {
    // Every argument reports position 0 unless an implementation overrides this.
    return 0;
  }

  @Override
  default @Nullable String getComment() {
    return null;
  }

  @Override
  default @NotNull DasArgument.Direction getArgumentDirection() {
    return DasArgument.Direction.IN;
  }

  @Override
  default @NotNull DataType getDataType() {
    // A shared "no type" constant stands in, so callers never get null here.
    return ModelConsts.NO_DATA_TYPE;
  }

  @Override
  default @Nullable String getDefaultExpression() {
    return null;
  }
}
