/*
 * Describes a table-like Hive object whose keys are HiveKey elements, with no comment and no
 * properties by default.
 */
package com.intellij.database.dialects.hive.model;

import com.intellij.database.dialects.hivebase.model.HiveBaseLikeTable;
import com.intellij.database.model.NameValue;
import com.intellij.database.model.basic.BasicMajorObject;
import com.intellij.database.model.families.NamingFamily;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface HiveLikeTable extends HiveBaseLikeTable, BasicMajorObject {
  @Override
  @NotNull NamingFamily<? extends HiveKey> getKeys();

  @Override
  default @Nullable String getComment() {
    return null;
  }

  @Override
  default @NotNull List<NameValue> getProperties() {
    return Collections.emptyList();
  }
}
