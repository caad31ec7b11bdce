/*
 * Narrows a table-like Spark object's keys to a naming family of SparkKey, and defaults its
 * comment to null and its properties to an empty list.
 */
package com.intellij.database.dialects.spark.model;

import com.intellij.database.dialects.hivebase.model.HiveBaseLikeTable;
import com.intellij.database.model.NameValue;
import com.intellij.database.model.basic.BasicMajorObject;
import com.intellij.database.model.families.NamingFamily;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SparkLikeTable extends HiveBaseLikeTable, BasicMajorObject {
  @NotNull
  @Override
  NamingFamily<@NotNull ? extends SparkKey> getKeys();

  @Nullable
  @Override
  default String getComment() {
    return null;
  }

  /**
   * Collections.emptyList() is immutable, so callers cannot add entries to the list returned here.
   */
  @NotNull
  @Override
  default List<NameValue> getProperties() {
    return Collections.emptyList();
  }
}
