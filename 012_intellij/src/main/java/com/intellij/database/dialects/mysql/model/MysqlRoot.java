/*
 * Describes the top of a MySQL model: a root holding schemas and collations, with default-valued
 * server settings. Its exportProperties writes each non-default property to a consumer under the
 * names listed by getPropertyNames, so the two must be kept in step when a property is added.
 */
package com.intellij.database.dialects.mysql.model;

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

public interface MysqlRoot extends MysqlBaseRoot {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.ROOT;
  }

  @Override
  @NotNull
  NamingFamily<@NotNull ? extends MysqlSchema> getSchemas();

  @Override
  @NotNull
  NamingFamily<@NotNull ? extends MysqlCollation> getCollations();

  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    // Kinds are listed in the same order as the families returned by getFamilies, with schemas
    // first.
    return Arrays.asList(ObjectKind.SCHEMA, ObjectKind.COLLATION);
  }

  @Override
  default @NotNull List<@NotNull ? extends Family<@NotNull ? extends BasicElement>> getFamilies() {
    return Arrays.asList(getSchemas(), getCollations());
  }

  @Override
  default @Nullable String getDefaultEngine() {
    // A null engine is the default here and is left out of the export.
    return null;
  }

  @Override
  default @Nullable String getDefaultTmpEngine() {
    return null;
  }

  @Override
  default @NotNull Casing getDefaultCasing() {
    // With these defaults an export writes at most ServerVersion and Dbms unless an implementation
    // overrides the getters.
    return BasicNamespace.UNKNOWN_CASING;
  }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    Version serverVersion = getServerVersion();
    if (serverVersion != null) {
      consumer.accept("ServerVersion", PropertyConverter.export(serverVersion));
    }
    Dbms dbms = getDbms();
    // Only a DBMS other than MYSQL is written, so null and MYSQL are both omitted.
    if (dbms != null && dbms != Dbms.MYSQL) {
      consumer.accept("Dbms", PropertyConverter.export(dbms));
    }
    String defaultEngine = getDefaultEngine();
    if (defaultEngine != null) {
      consumer.accept("DefaultEngine", PropertyConverter.export(defaultEngine));
    }
    String defaultTmpEngine = getDefaultTmpEngine();
    if (defaultTmpEngine != null) {
      consumer.accept("DefaultTmpEngine", PropertyConverter.export(defaultTmpEngine));
    }
    Casing defaultCasing = getDefaultCasing();
    // Both null and UNKNOWN_CASING are skipped, which matches the value from getDefaultCasing.
    if (defaultCasing != null && defaultCasing != BasicNamespace.UNKNOWN_CASING) {
      consumer.accept("DefaultCasing", PropertyConverter.export(defaultCasing));
    }
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    // Names in the order exportProperties may emit them.
    return Arrays.asList("ServerVersion", "Dbms", "DefaultEngine", "DefaultTmpEngine", "DefaultCasing");
  }
}
