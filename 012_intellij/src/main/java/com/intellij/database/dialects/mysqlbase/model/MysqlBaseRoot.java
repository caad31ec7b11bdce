/*
 * Describes the root of a single-database model, exposing its schemas and collations along with
 * defaults for storage engines and identifier casing.
 */
package com.intellij.database.dialects.mysqlbase.model;

import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicNamespace;
import com.intellij.database.model.basic.BasicSingleDatabaseRoot;
import com.intellij.database.model.families.NamingFamily;
import com.intellij.database.util.Casing;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MysqlBaseRoot extends BasicSingleDatabaseRoot, MysqlBaseMixinRoot {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.ROOT;
  }

  @Override
  @NotNull NamingFamily<@NotNull ? extends @NotNull MysqlBaseSchema> getSchemas();

  @NotNull NamingFamily<@NotNull ? extends @NotNull MysqlBaseCollation> getCollations();

  /**
   * Both engine getters return null unless an implementation overrides them, so callers must
   * handle a missing value.
   */
  default @Nullable String getDefaultEngine() {
    return null;
  }

  default @Nullable String getDefaultTmpEngine() {
    return null;
  }

  @Override
  default @NotNull Casing getDefaultCasing() {
    return BasicNamespace.UNKNOWN_CASING;
  }

  /**
   * Whether the server keeps identifiers in lower case (lower_case_table_names): its default casing is lower then.
   */
  default boolean getLcIdentifiers() {
    // The comparison is by identity, so this is true only when the implementation returns the
    // exact LOWER_CASING constant, not some other equal Casing instance.
    return getDefaultCasing() == com.intellij.database.model.basic.BasicNamespace.LOWER_CASING;
  }
}
