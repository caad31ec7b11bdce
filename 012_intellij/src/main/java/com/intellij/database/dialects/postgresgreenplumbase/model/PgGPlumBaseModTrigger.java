package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.model.TrigEvent;
import com.intellij.database.model.TrigTurn;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.properties.PgFireMode;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the ModTrigger kinds share.
 */
public interface PgGPlumBaseModTrigger extends PgGPlumBaseTrigger, PgGPlumBaseModLikeTrigger {
  @Override
  default @NotNull PgGPlumBaseModLikeStoredTable getLikeStoredTable() {
    return getParent();
  }

  @Override
  @NotNull PgGPlumBaseModLikeStoredTable getParent();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends PgGPlumBaseModTrigger> getParentFamily();

  @Override
  default @NotNull PgGPlumBaseModSchema getSchema() {
    return getLikeStoredTable().getSchema();
  }

  void setComment(@Nullable String comment);

  void setStateNumber(long stateNumber);

  void setTurn(@Nullable TrigTurn turn);

  void setEvents(@NotNull Set<TrigEvent> events);

  void setFireMode(@Nullable PgFireMode fireMode);

  void setCallRoutineId(long callRoutineId);
}
