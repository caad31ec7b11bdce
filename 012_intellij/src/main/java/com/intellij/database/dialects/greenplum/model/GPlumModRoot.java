/*
 * Mutable root of the Greenplum model: it narrows the database and role families to their
 * Greenplum modifiable types and exposes both as its child families. importProperties fills the
 * root's own settings from a string map, reading only the ServerVersion and Dbms keys.
 */
package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseModRoot;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import static com.intellij.database.model.properties.PropertyConverter.*;

public interface GPlumModRoot extends GPlumRoot, PgGPlumBaseModRoot {
  @NotNull
  @Override
  ModNamingIdentifyingFamily<? extends GPlumModDatabase> getDatabases();

  @NotNull
  @Override
  ModNamingIdentifyingFamily<? extends GPlumModRole> getRoles();

  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // Databases come first, then roles, so code walking getFamilies sees them in that order.
    return Arrays.asList(getDatabases(), getRoles());
  }

  default void importProperties(@NotNull Map<String, String> _properties) {
    String _prop;
    setServerVersion((_prop = _properties.get("ServerVersion")) != null ? importVersion(_prop)  : null);
    // A missing Dbms key falls back to GREENPLUM rather than null, so a root imported from an
    // empty map still reports its dialect, while ServerVersion stays null.
    setDbms((_prop = _properties.get("Dbms")) != null ? importDbms(_prop)  : Dbms.GREENPLUM);
  }
}
