/*
 * Declares the modifiable side of a Hive table-like element: keys come back as a naming family of
 * modifiable keys, and comment and name-value property setters are exposed for writing.
 */
package com.intellij.database.dialects.hive.model;

import com.intellij.database.dialects.hivebase.model.HiveBaseModLikeTable;
import com.intellij.database.model.NameValue;
import com.intellij.database.model.families.ModNamingFamily;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface HiveModLikeTable extends HiveLikeTable, HiveBaseModLikeTable {
  @Override
  @NotNull
  ModNamingFamily<? extends HiveModKey> getKeys();

  @Override
  void setComment(@Nullable String _comment);

  @Override
  void setProperties(@NotNull List<NameValue> _properties);

  @Override
  default void setProperties(NameValue... _properties) {
    setProperties(Arrays.asList(_properties));
  }
}
