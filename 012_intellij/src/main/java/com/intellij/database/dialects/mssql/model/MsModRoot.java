package com.intellij.database.dialects.mssql.model;

import com.intellij.database.Dbms;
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
 * Modifiable MsRoot.
 */
public interface MsModRoot extends MsRoot, BasicModMultiDatabaseRoot {
  @Override
  @NotNull ModNamingIdentifyingFamily<? extends MsModDatabase> getDatabases();

  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // Only databases hang off the root, which matches the single DATABASE kind in
    // MsRoot.getFamilyKinds.
    return Arrays.asList(getDatabases());
  }


  @Override
  default void importProperties(@NotNull Map<String, String> properties) {
    String _dbms = properties.get("Dbms");
    String _serverVersion = properties.get("ServerVersion");
    // A missing Dbms means MSSQL, which is the value MsRoot.exportProperties leaves out. A missing
    // ServerVersion leaves the version null.
    setDbms(_dbms != null ? PropertyConverter.importDbms(_dbms) : Dbms.MSSQL);
    setServerVersion(_serverVersion != null ? PropertyConverter.importVersion(_serverVersion) : null);
  }
}
