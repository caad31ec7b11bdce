/*
 * Joins the Greenplum local-or-external table view with the settable stored-table model. It
 * repeats that model's family getters and setters and adds two distribution settings: a list of
 * distribution keys and a random-distribution flag.
 */
package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseModLikeColumn;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GPlumModLocalOrExternalTable extends GPlumLocalOrExternalTable, GPlumModLikeStoredTable {

  @Override
  @NotNull
  ModPositioningNamingFamily<? extends PgGPlumBaseModLikeColumn> getColumns();

  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends GPlumModRule> getRules();

  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends GPlumModTrigger> getTriggers();

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setOwner(@Nullable String owner);

  @Override
  void setFaceless(boolean faceless);

  @Override
  void setSystem(boolean system);

  @Override
  void setStateNumber(long stateNumber);

  /**
   * Takes an Integer list that must not be null, so pass an empty list when there are no
   * distribution keys.
   */
  void setDistributionKeys(@NotNull List<Integer> distributionKeys);

  /**
   * The varargs form wraps the array with Arrays.asList and forwards it to the list setter.
   */
  default void setDistributionKeys(Integer... distributionKeys) {
    setDistributionKeys(Arrays.asList(distributionKeys));
  }

  void setDistributedRandomly(boolean distributedRandomly);
}
