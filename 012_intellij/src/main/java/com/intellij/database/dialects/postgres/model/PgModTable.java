/*
 * Models a modifiable PostgreSQL table. It narrows its schema and its rule, column, check and
 * trigger families to modifiable types and declares setters for comment, ownership, state,
 * temporary, ancestry and partitioning properties. Columns form a positioning-naming family, while
 * rules, checks and triggers form naming-identifying families.
 */
package com.intellij.database.dialects.postgres.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseModTable;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PgModTable extends PgTable, PgGPlumBaseModTable, PgModLikeStoredTable {
  @NotNull
  @Override
  PgModSchema getSchema();
  @NotNull
  @Override
  ModNamingIdentifyingFamily<? extends PgModRule> getRules();
  @NotNull
  @Override
  ModPositioningNamingFamily<? extends PgModTableColumn> getColumns();
  @NotNull
  @Override
  ModNamingIdentifyingFamily<? extends PgModCheck> getChecks();
  @NotNull
  @Override
  ModNamingIdentifyingFamily<? extends PgModTrigger> getTriggers();
  @Override
  public void setComment(@Nullable String comment);
  
  @Override
  public void setOwner(@Nullable String owner);
  
  @Override
  public void setFaceless(boolean faceless);
  
  @Override
  public void setSystem(boolean system);
  
  @Override
  public void setStateNumber(long stateNumber);
  
  @Override
  public void setTemporary(boolean temporary);
  
  @Override
  public void setAncestorIds(@NotNull List<Long> ancestorIds);
  
  @Override
  default void setAncestorIds(Long... ancestorIds) {
    // Arrays.asList wraps the argument array without copying, giving a fixed-size list backed by
    // it; a call with no arguments passes an empty list.
    setAncestorIds(Arrays.asList(ancestorIds));
  }
  
  @Override
  public void setSuccessorIds(@NotNull Set<Long> successorIds);
  
  public void setPartitioned(boolean partitioned);
  
  public void setPartition(boolean partition);
  
  public void setPartitionKey(@Nullable String partitionKey);
  
  public void setPartitionExpression(@Nullable String partitionExpression);
  
}
