/*
 * Read-only model of a Hive foreign key, treated as a leaf under a table. The table, major object
 * and schema are all derived from getParent. Kind is fixed to FOREIGN_KEY. The comment, column
 * list and referenced schema, table and key names default to null or empty.
 */
package com.intellij.database.dialects.hivebase.model;

import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicForeignKey;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.families.NamingFamily;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface HiveBaseForeignKey extends HiveBaseConstraint,
                                            BasicForeignKey,
                                            BasicLeaf {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.FOREIGN_KEY;
  }

  @Override
  default @Nullable HiveBaseTable getTable() { return getParent(); }

  @Override
  @Nullable HiveBaseTable getParent();

  @Override
  default @Nullable HiveBaseTable getMajorObject() { return getTable(); }

  /**
   * Gives null instead of a naming family to every implementation that keeps this default.
   */
  @Override
  default @Nullable NamingFamily<? extends HiveBaseForeignKey> getParentFamily() { return null; }

  @Override
  default @Nullable HiveBaseSchema getSchema() {
    HiveBaseTable table = getTable();
    // Checks the table for null, so a key without a table yields a null schema instead of a
    // NullPointerException.
    return table != null ? table.getSchema() : null;
  }

  @Override
  default @Nullable String getComment() {
    return null;
  }

  @Override
  default @NotNull List<String> getColNames() {
    return Collections.emptyList();
  }

  @Override
  default @Nullable String getRefSchemaName() {
    return null;
  }

  @Override
  default @Nullable String getRefTableName() {
    return null;
  }

  @Override
  default @Nullable String getRefKeyName() {
    return null;
  }
}
