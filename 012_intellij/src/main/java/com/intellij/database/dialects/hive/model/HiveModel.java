/*
 * Narrows the Hive base model so that its root is typed as HiveRoot.
 */
package com.intellij.database.dialects.hive.model;

import com.intellij.database.dialects.hivebase.model.HiveBaseModel;

import org.jetbrains.annotations.NotNull;

public interface HiveModel extends HiveBaseModel {
  @NotNull
  @Override
  HiveRoot getRoot();
}
