/*
 * Describes a writable key on a regular table, given by column names, the name of an underlying
 * index and a primary flag. Its schema is reached through the owning table.
 */
package com.intellij.database.dialects.postgresbase.model;

import com.intellij.database.model.basic.BasicModKey;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PgBaseModKey extends PgBaseKey, PgBaseModConstraint, BasicModKey {
  @NotNull @Override PgBaseModRegularTable getParent();
  @NotNull @Override ModNamingIdentifyingFamily<? extends PgBaseModKey> getParentFamily();

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setStateNumber(long stateNumber);

  @Override
  void setColNames(@NotNull List<String> colNames);
  /**
   * A varargs convenience that forwards Arrays.asList(colNames) to the list setter, so both forms
   * end in the same call.
   */
  @Override
  default void setColNames(String... colNames) {
    setColNames(Arrays.asList(colNames));
  }

  void setUnderlyingIndexName(@Nullable String underlyingIndexName);

  /**
   * The primary flag is a plain boolean, set independently of the column list.
   */
  @Override
  void setPrimary(boolean primary);

  @NotNull
  @Override
  default PgBaseModRegularTable getRegularTable() {
    return getParent();
  }

  @NotNull
  @Override
  default PgBaseModSchema getSchema() {
    return getRegularTable().getSchema();
  }
}
