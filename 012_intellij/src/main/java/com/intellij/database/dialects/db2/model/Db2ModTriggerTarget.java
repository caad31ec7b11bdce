/*
 * Marks editable DB2 table-like elements that can own triggers, exposing their trigger family and
 * a settable system flag.
 */
package com.intellij.database.dialects.db2.model;

import com.intellij.database.model.families.ModNamingFamily;

import org.jetbrains.annotations.NotNull;

public interface Db2ModTriggerTarget extends Db2TriggerTarget, Db2ModLikeTable {
  @Override
  @NotNull
  ModNamingFamily<? extends Db2ModTrigger> getTriggers();

  @Override
  @SuppressWarnings("RedundantThrows")
  void setSystem(boolean system);
}
