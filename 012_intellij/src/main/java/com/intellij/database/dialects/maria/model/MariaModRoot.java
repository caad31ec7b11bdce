/*
 * Describes the writable root of the model, which owns the schema and collation families. A string
 * map can populate it through importProperties: server version, DBMS, default engines and default
 * casing are each converted when present and defaulted otherwise. getFamilies exposes both child
 * families so that a generic walk can reach every schema and collation under the root.
 */
package com.intellij.database.dialects.maria.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseModRoot;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicNamespace;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;
import com.intellij.database.util.Casing;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MariaModRoot extends MariaRoot, MysqlBaseModRoot {
  @Override
  public void setDefaultEngine(@Nullable String defaultEngine);
  @Override
  public void setDefaultTmpEngine(@Nullable String defaultTmpEngine);
  @Override
  public void setDefaultCasing(@NotNull Casing defaultCasing);

  @Override
  @NotNull
  public ModNamingFamily<? extends MariaModSchema> getSchemas();
  @Override
  @NotNull
  public ModNamingFamily<? extends MariaModCollation> getCollations();
  @Override
  @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // The list order is fixed, schemas first and collations second; the explicit type argument
    // lets the two different family types share one list.
    return Arrays.<ModFamily<? extends BasicModElement>>asList(getSchemas(), getCollations());
  }
  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String ServerVersion = _properties.get("ServerVersion");
    String dbms = _properties.get("Dbms");
    String DefaultEngine = _properties.get("DefaultEngine");
    String DefaultTmpEngine = _properties.get("DefaultTmpEngine");
    String DefaultCasing = _properties.get("DefaultCasing");
    // A missing version leaves the version null.
    setServerVersion(ServerVersion != null ? PropertyConverter.importVersion(ServerVersion) : null);
    // When the map has no "Dbms" key, the root is tagged as Dbms.MARIADB.
    setDbms(dbms != null ? PropertyConverter.importDbms(dbms) : Dbms.MARIADB);
    setDefaultEngine(DefaultEngine != null ? PropertyConverter.importString(DefaultEngine) : null);
    setDefaultTmpEngine(DefaultTmpEngine != null ? PropertyConverter.importString(DefaultTmpEngine) : null);
    // A missing casing falls back to BasicNamespace.UNKNOWN_CASING, which keeps the @NotNull
    // casing setter satisfied.
    setDefaultCasing(DefaultCasing != null ? PropertyConverter.importCasing(DefaultCasing) : BasicNamespace.UNKNOWN_CASING);
  }
}
