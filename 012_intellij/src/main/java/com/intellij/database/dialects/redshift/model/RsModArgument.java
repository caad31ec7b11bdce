/*
 * Declares the editable form of an argument in this model, re-declaring the setters for position,
 * comment, direction and data type so that one signature satisfies both RsArgument and
 * PgBaseModArgument.
 */
package com.intellij.database.dialects.redshift.model;

import com.intellij.database.dialects.postgresbase.model.PgBaseModArgument;
import com.intellij.database.model.DasArgument;
import com.intellij.database.model.DataType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RsModArgument extends RsArgument, PgBaseModArgument {
  @Override
  void setPosition(short position);

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setArgumentDirection(@NotNull DasArgument.Direction argumentDirection);

  @Override
  void setDataType(@NotNull DataType dataType);
}
