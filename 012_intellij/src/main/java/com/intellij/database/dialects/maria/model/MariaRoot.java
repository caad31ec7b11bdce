/*
 * Describes the top of a MariaDB model tree, which holds the schema and collation families, and
 * gives defaults for root-level settings. Its exportProperties writes only values that differ from
 * those defaults, so a root that overrides nothing but the server version exports a single pair.
 */
package com.intellij.database.dialects.maria.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseRoot;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicNamespace;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingFamily;
import com.intellij.database.model.properties.PropertyConverter;
import com.intellij.database.util.Casing;
import com.intellij.database.util.Version;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MariaRoot extends MysqlBaseRoot {
  @NotNull
  @Override
  default ObjectKind getKind() {
    return ObjectKind.ROOT;
  }

  @NotNull
  NamingFamily<? extends MariaSchema> getSchemas();

  @NotNull
  NamingFamily<? extends MariaCollation> getCollations();

  // derived

  @NotNull
  @Override
  default List<ObjectKind> getFamilyKinds() {
    // Kinds are listed in the same order as getFamilies returns the families, so position 0 pairs
    // SCHEMA with getSchemas and position 1 pairs COLLATION with getCollations; keep both lists
    // aligned when adding a family.
    return Arrays.asList(
            ObjectKind.SCHEMA,
            ObjectKind.COLLATION
    );
  }

  @NotNull
  @Override
  default List<? extends Family<? extends BasicElement>> getFamilies() {
    return Arrays.asList(
      getSchemas(),
      getCollations()
);
  }


  /**
   * Engines and casing default to null and UNKNOWN_CASING, which exportProperties treats as
   * absent.
   */
  @Override
  @Nullable
  default String getDefaultEngine() {
    return null;
  }

  @Override
  @Nullable
  default String getDefaultTmpEngine() {
    return null;
  }

  @NotNull
  @Override
  default Casing getDefaultCasing() {
    return BasicNamespace.UNKNOWN_CASING;
  }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    final Version serverVersion = getServerVersion();
    if (serverVersion != null) consumer.accept("ServerVersion", PropertyConverter.export(serverVersion));
    final Dbms dbms = getDbms();
    // MARIADB is the expected value, so it is not written; a root that reports another Dbms
    // exports it under "Dbms".
    if (dbms != null && dbms != Dbms.MARIADB) consumer.accept("Dbms", PropertyConverter.export(dbms));
    @Nullable final String defaultEngine = getDefaultEngine();
    if (defaultEngine != null) consumer.accept("DefaultEngine", PropertyConverter.export(defaultEngine));
    @Nullable final String defaultTmpEngine = getDefaultTmpEngine();
    if (defaultTmpEngine != null) consumer.accept("DefaultTmpEngine", PropertyConverter.export(defaultTmpEngine));
    final Casing defaultCasing = getDefaultCasing();
    if (defaultCasing != null && defaultCasing != BasicNamespace.UNKNOWN_CASING) consumer.accept("DefaultCasing", PropertyConverter.export(defaultCasing));
  }

  @NotNull
  @Override
  default List<String> getPropertyNames() {
    // Names every property exportProperties can emit, in the order it emits them, including ones
    // skipped when they hold their default.
    return Arrays.asList(
      "ServerVersion",
      "Dbms",
      "DefaultEngine",
      "DefaultTmpEngine",
      "DefaultCasing"
    );
  }
}
