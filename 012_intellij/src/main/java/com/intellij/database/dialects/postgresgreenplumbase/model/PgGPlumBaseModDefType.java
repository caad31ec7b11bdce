package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.dialects.postgresbase.model.PgBaseModDefType;
import com.intellij.database.dialects.postgresbase.model.PgBaseModObjectWithOwner;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * What the ModDefType kinds share.
 */
public interface PgGPlumBaseModDefType extends PgGPlumBaseDefType, PgBaseModDefType, PgBaseModObjectWithOwner {
  @Override
  @NotNull PgGPlumBaseModSchema getParent();

  /**
   * Declared non-null here, unlike the read-only getSchema, because the modifiable parent is
   * non-null.
   */
  @Override
  default @NotNull PgGPlumBaseModSchema getSchema() {
    return getParent();
  }

  @Override
  @NotNull ModPositioningNamingFamily<? extends PgGPlumBaseModDefTypeAttribute> getAttributes();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends PgGPlumBaseModDefTypeCheck> getChecks();

  void setLabels(@NotNull List<String> labels);

  /**
   * A varargs convenience. Arrays.asList hands on a fixed-size list backed by the given array.
   */
  default void setLabels(String... labels) {
    setLabels(Arrays.asList(labels));
  }
}
