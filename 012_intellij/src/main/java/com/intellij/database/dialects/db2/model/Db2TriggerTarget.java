/*
 * Extends Db2LikeTable with a named family of Db2Trigger children; isSystem defaults to false.
 */
package com.intellij.database.dialects.db2.model;

import com.intellij.database.model.families.NamingFamily;

import org.jetbrains.annotations.NotNull;

public interface Db2TriggerTarget extends Db2LikeTable {

  @NotNull NamingFamily<? extends Db2Trigger> getTriggers();

  @Override
  default boolean isSystem() {
    return false;
  }
}
