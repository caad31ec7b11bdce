/*
 * Describes the mutable top node of a Hive model, which holds four child families and takes its
 * server version and database kind from a property map.
 */
package com.intellij.database.dialects.hive.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.hivebase.model.HiveBaseModRoot;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface HiveModRoot extends HiveRoot, HiveBaseModRoot {
  
  @Override
  @NotNull
  ModNamingFamily<? extends HiveModSchema> getSchemas();
  
  @Override
  @NotNull
  ModNamingFamily<? extends HiveModRole> getRoles();
  
  @Override
  @NotNull
  ModNamingFamily<? extends HiveModMacro> getMacros();
  
  @Override
  @NotNull
  ModNamingFamily<? extends HiveModFunction> getFunctions();
  
  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // Schemas, roles, macros, then functions is the order callers see when walking the children;
    // Arrays.asList builds a new fixed-size list on each call.
    @NotNull List<? extends ModFamily<? extends BasicModElement>> _result_ = Arrays.asList(getSchemas(), getRoles(), getMacros(), getFunctions());
    return _result_;
  }
  
  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    @Nullable String ServerVersion = _properties.get("ServerVersion");
    @Nullable String dbms = _properties.get("Dbms");
    setServerVersion(ServerVersion != null ? PropertyConverter.importVersion(ServerVersion) : null);
    setDbms(dbms != null ? PropertyConverter.importDbms(dbms) : Dbms.HIVE);
  }
}
