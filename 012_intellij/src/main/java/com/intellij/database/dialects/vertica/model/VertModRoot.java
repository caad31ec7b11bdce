/*
 * Declares the model root, whose only child family is the databases family. Its default
 * importProperties imports the server version and DBMS from a string property map.
 */
package com.intellij.database.dialects.vertica.model;

import com.intellij.database.Dbms;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModMultiDatabaseRoot;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public interface VertModRoot extends VertRoot, BasicModMultiDatabaseRoot {
  @Override
  @NotNull ModNamingIdentifyingFamily<? extends VertModDatabase> getDatabases();

  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // Singleton list: databases are the only family reached from the root.
    return Collections.singletonList(getDatabases());
  }

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    final String serverVersion = _properties.get("ServerVersion");
    final String dbms = _properties.get("Dbms");

    setServerVersion(serverVersion != null ? PropertyConverter.importVersion(serverVersion) : null);
    // A missing "Dbms" key falls back to Dbms.VERTICA rather than null, while a missing
    // "ServerVersion" leaves the version null.
    setDbms(dbms != null ? PropertyConverter.importDbms(dbms) : Dbms.VERTICA);
  }
}
