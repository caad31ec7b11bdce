/*
 * Mutable Hive function. Its parent schema, schema and parent family are narrowed to non-null
 * modifiable types, and it adds a comment setter.
 */
package com.intellij.database.dialects.hivebase.model;

import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModRoutine;
import com.intellij.database.model.families.ModNamingFamily;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface HiveBaseModFunction extends HiveBaseFunction, BasicModRoutine, BasicModNamedElement {
  @Override
  default @NotNull HiveBaseModSchema getSchema() { return getParent();}

  @Override
  @NotNull HiveBaseModSchema getParent();

  @Override
  @NotNull ModNamingFamily<? extends HiveBaseModFunction> getParentFamily();

  @Override
  void setComment(@Nullable String value);
}
