package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.dialects.postgresbase.model.PgBaseModSourceAware;
import com.intellij.database.model.TrigEvent;
import com.intellij.database.model.TrigTurn;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.properties.PgFireMode;
import com.intellij.database.model.properties.SourceError;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the ModRule kinds share.
 */
public interface PgGPlumBaseModRule extends PgGPlumBaseRule, PgGPlumBaseModLikeTrigger, PgBaseModSourceAware {
  @Override
  default @NotNull PgGPlumBaseModLikeStoredTable getLikeStoredTable() {
    return getParent();
  }

  @Override
  @NotNull PgGPlumBaseModLikeStoredTable getParent();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends PgGPlumBaseModRule> getParentFamily();

  @Override
  default @NotNull PgGPlumBaseModSchema getSchema() {
    return getLikeStoredTable().getSchema();
  }

  void setComment(@Nullable String comment);

  void setStateNumber(long stateNumber);

  void setTurn(@Nullable TrigTurn turn);

  void setEvents(@NotNull Set<TrigEvent> events);

  void setFireMode(@Nullable PgFireMode fireMode);

  void setSourceTextLength(int sourceTextLength);

  void setErrors(@NotNull List<SourceError> errors);

  void setInvalid(boolean invalid);
}
