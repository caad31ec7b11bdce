package com.intellij.database.model.basic;

import com.intellij.database.model.DasTable;
import com.intellij.database.model.DasTrigger;
import com.intellij.database.model.TrigEvent;
import com.intellij.database.model.TrigTurn;
import com.intellij.util.ObjectUtils;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface BasicTrigger extends BasicMinorObject, BasicSourceAware, DasTrigger {
  @Override
  default @Nullable TrigTurn getTurn() {
    return null;
  }

  @Override
  default @NotNull Set<TrigEvent> getEvents() {
    // Empty by default, and this default set cannot be modified.
    return Collections.emptySet();
  }

  @Override
  default @Nullable DasTable getTable() {
    // Null when the parent is not a DasTable, including when the trigger has no parent.
    return ObjectUtils.tryCast(getParent(), DasTable.class);
  }

  /**
   * The table or view the trigger is on.
   */
  default @Nullable BasicLikeTable getLikeTable() {
    // Any BasicLikeTable parent counts here, views included; otherwise the result is null.
    return ObjectUtils.tryCast(getParent(), BasicLikeTable.class);
  }

  default @Nullable String getTableName() {
    // Null whenever the parent is not table-like.
    BasicLikeTable likeTable = getLikeTable();
    return likeTable != null ? likeTable.getName() : null;
  }

  /**
   * The columns an update trigger watches (none: all).
   */
  default @NotNull List<String> getColNames() {
    // An empty list by default; this default list cannot be modified.
    return Collections.emptyList();
  }

  /**
   * The condition under which the trigger fires, or null.
   */
  default @Nullable String getCondition() {
    return null;
  }

  /**
   * Whether the trigger is switched off.
   */
  default boolean isDisabled() {
    return false;
  }
}
