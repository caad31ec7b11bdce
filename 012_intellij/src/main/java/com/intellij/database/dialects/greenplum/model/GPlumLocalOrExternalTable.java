/*
 * Extends the GPlum stored-table contract with how rows are spread: a list of distribution key
 * numbers and a random-distribution flag. Both default to "none", so an implementing table
 * overrides only what it carries. The other members restate the parent's abstract accessors and
 * defaults unchanged.
 */
package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseLikeColumn;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.families.PositioningNamingFamily;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GPlumLocalOrExternalTable extends GPlumLikeStoredTable {
  
  @NotNull
  @Override
  PositioningNamingFamily<@NotNull ? extends PgGPlumBaseLikeColumn> getColumns();

  @NotNull
  @Override
  NamingIdentifyingFamily<@NotNull ? extends GPlumRule> getRules();

  @NotNull
  @Override
  NamingIdentifyingFamily<@NotNull ? extends GPlumTrigger> getTriggers();

  @Nullable
  @Override
  default String getComment() {
    return null;
  }

  @Nullable
  @Override
  default String getOwner() {
    return null;
  }

  @Override
  default boolean isFaceless() {
    return false;
  }

  @Override
  default boolean isSystem() {
    return false;
  }

  @Override
  default long getStateNumber() {
    return 0;
  }

  /**
   * An empty list means there are no distribution keys, and GPlumLocalTable's export then omits
   * the property.
   */
  @NotNull
  default List<Integer> getDistributionKeys() {
    return Collections.emptyList();
  }

  /**
   * @return True in case of distributed randomly
   *         otherwise - false
   */
  default boolean isDistributedRandomly() {
    // False by default, so the flag is exported only when an implementation returns true.
    return false;
  }
}
