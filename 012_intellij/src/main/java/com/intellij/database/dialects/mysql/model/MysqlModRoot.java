/*
 * Describes the modifiable top of a MySQL model. It owns the schema and collation families and
 * holds default engine, temporary engine and casing settings. importProperties fills the server
 * version, Dbms value and those defaults from a string map, and writes a fallback for each missing
 * key.
 */
package com.intellij.database.dialects.mysql.model;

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

public interface MysqlModRoot extends MysqlRoot, MysqlBaseModRoot {

  @NotNull
  @Override
  ModNamingFamily<? extends MysqlModSchema> getSchemas();

  @NotNull
  @Override
  ModNamingFamily<? extends MysqlModCollation> getCollations();

  /**
   * Schemas come before collations in the returned list, and the list is rebuilt from the two
   * family getters on each call.
   */
  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Arrays.asList(getSchemas(), getCollations());
  }

  @Override
  void setDefaultEngine(@Nullable String defaultEngine);

  @Override
  void setDefaultTmpEngine(@Nullable String defaultTmpEngine);

  @Override
  void setDefaultCasing(@NotNull Casing defaultCasing);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    @Nullable String serverVersion = _properties.get("ServerVersion");
    @Nullable String dbms = _properties.get("Dbms");
    @Nullable String defaultEngine = _properties.get("DefaultEngine");
    @Nullable String defaultTmpEngine = _properties.get("DefaultTmpEngine");
    @Nullable String defaultCasing = _properties.get("DefaultCasing");
    setServerVersion(serverVersion != null ? PropertyConverter.importVersion(serverVersion) : null);
    setDbms(dbms != null ? PropertyConverter.importDbms(dbms) : Dbms.MYSQL);
    setDefaultEngine(defaultEngine != null ? PropertyConverter.importString(defaultEngine) : null);
    setDefaultTmpEngine(defaultTmpEngine != null ? PropertyConverter.importString(defaultTmpEngine) : null);
    setDefaultCasing(defaultCasing != null ? PropertyConverter.importCasing(defaultCasing) : BasicNamespace.UNKNOWN_CASING);

  }
}
