/*
 * Declares the editable root of the Postgres model, which exposes two child families, databases
 * and roles. importProperties sets the server version and the DBMS from a string map. When the
 * keys are absent, the version becomes null and the DBMS becomes Dbms.POSTGRES.
 */
package com.intellij.database.dialects.postgres.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseModRoot;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public interface PgModRoot extends PgRoot, PgGPlumBaseModRoot {
  @NotNull
  @Override
  ModNamingIdentifyingFamily<? extends PgModDatabase> getDatabases();

  @NotNull
  @Override
  ModNamingIdentifyingFamily<? extends PgModRole> getRoles();

  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // Returns the databases family first and then the roles family, in a new list built on each
    // call.
    return Arrays.asList(new ModFamily[]{getDatabases(), getRoles()});
  }

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    final String serverVersionStr = _properties.get("ServerVersion");
    final String dbmsStr = _properties.get("Dbms");

    // import values, falling back to defaults for missing properties
    setServerVersion(serverVersionStr != null ? PropertyConverter.importVersion(serverVersionStr) : null);
    // Both setters always run, so a map without "Dbms" sets Dbms.POSTGRES even if another value
    // was stored before.
    setDbms(dbmsStr != null ? PropertyConverter.importDbms(dbmsStr) : Dbms.POSTGRES);
  }
}
