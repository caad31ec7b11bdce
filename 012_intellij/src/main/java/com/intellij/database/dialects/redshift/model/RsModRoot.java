package com.intellij.database.dialects.redshift.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.postgresbase.model.PgBaseModRoot;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModMultiDatabaseRoot;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Modifiable RsRoot.
 */
public interface RsModRoot extends RsRoot, PgBaseModRoot, BasicModMultiDatabaseRoot {
  @Override
  @NotNull ModNamingIdentifyingFamily<? extends RsModDatabase> getDatabases();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends RsModUser> getUsers();

  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // Databases are listed before users, and code walking the families sees them in that order.
    return Arrays.asList(getDatabases(), getUsers());
  }

  @Override
  default void importProperties(@NotNull Map<String, String> properties) {
    // Only Dbms and ServerVersion are imported here. A missing Dbms defaults to REDSHIFT and a
    // missing version to null.
    String _dbms = properties.get("Dbms");
    String _serverVersion = properties.get("ServerVersion");
    setDbms(_dbms != null ? PropertyConverter.importDbms(_dbms) : Dbms.REDSHIFT);
    setServerVersion(_serverVersion != null ? PropertyConverter.importVersion(_serverVersion) : null);
  }
}
