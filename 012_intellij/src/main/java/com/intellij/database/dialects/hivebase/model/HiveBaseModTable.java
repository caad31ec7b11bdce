/*
 * Mutable Hive table whose schema is its non-null parent. Its columns and foreign keys are held in
 * modifiable families. It has setters for table properties and storage details: bucket count, row
 * format serde and its properties, input and output formats and drivers, and location.
 */
package com.intellij.database.dialects.hivebase.model;

import com.intellij.database.model.NameValue;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface HiveBaseModTable extends HiveBaseTable, HiveBaseModLikeTable {
  @Override
  default @NotNull HiveBaseModSchema getSchema() { return getParent();}

  @Override
  @NotNull HiveBaseModSchema getParent();

  @Override
  @NotNull ModNamingFamily<? extends HiveBaseModTable> getParentFamily();

  /**
   * Columns are returned in a positioning naming family, while foreign keys below use a plain
   * naming family.
   */
  @Override
  @NotNull ModPositioningNamingFamily<? extends HiveBaseModTableColumn> getColumns();

  @Override
  @NotNull ModNamingFamily<? extends HiveBaseModForeignKey> getForeignKeys();

  @Override
  void setComment(@Nullable String value);

  @Override
  void setProperties(@NotNull List<NameValue> value);

  @Override
  default void setProperties(NameValue... value) {
    setProperties(Arrays.asList(value));
  }

  /**
   * Takes a plain int, and this interface puts no range check on it.
   */
  void setBucketsNum(int value);

  void setRowFormatSerde(@Nullable String value);

  void setSerdeProperties(@NotNull List<NameValue> value);

  /**
   * Forwards through Arrays.asList like setProperties, but to the serde property list, which is
   * stored apart from the table properties.
   */
  default void setSerdeProperties(NameValue... value) {
    setSerdeProperties(Arrays.asList(value));
  }

  void setInputFormat(@Nullable String value);

  void setOutputFormat(@Nullable String value);

  void setInputDriver(@Nullable String value);

  void setOutputDriver(@Nullable String value);

  void setLocation(@Nullable String value);
}
