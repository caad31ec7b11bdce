package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.dialects.postgresbase.model.PgBaseDefType;
import com.intellij.database.dialects.postgresbase.model.PgBaseObjectWithOwner;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.families.PositioningNamingFamily;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the DefType kinds share.
 */
public interface PgGPlumBaseDefType extends PgBaseDefType, PgBaseObjectWithOwner {
  @Override
  @Nullable PgGPlumBaseSchema getParent();

  /**
   * A type's parent is its schema, so this is null whenever getParent is.
   */
  @Override
  default @Nullable PgGPlumBaseSchema getSchema() {
    return getParent();
  }

  @Override
  @NotNull PositioningNamingFamily<? extends PgGPlumBaseDefTypeAttribute> getAttributes();

  @NotNull NamingIdentifyingFamily<? extends PgGPlumBaseDefTypeCheck> getChecks();

  /**
   * This is an empty list, never null, when no labels are recorded. PgGPlumBaseModDefType can set
   * them.
   */
  default @NotNull List<String> getLabels() {
    return Collections.emptyList();
  }
}
