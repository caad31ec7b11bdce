/*
 * Declares the modifiable side of a Spark table-like element: its key family, a nullable comment,
 * and a name-value property list.
 */
package com.intellij.database.dialects.spark.model;

import com.intellij.database.dialects.hivebase.model.HiveBaseModLikeTable;
import com.intellij.database.model.NameValue;
import com.intellij.database.model.families.ModNamingFamily;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SparkModLikeTable extends SparkLikeTable, HiveBaseModLikeTable {


  @NotNull
  @Override
  ModNamingFamily<? extends SparkModKey> getKeys();

  @Override
  void setComment(@Nullable String value);

  @Override
  void setProperties(@NotNull List<NameValue> value);

  @Override
  default void setProperties(NameValue... value) {
    setProperties(Arrays.asList(value));
  }
}
