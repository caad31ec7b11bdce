package com.intellij.database.dialects.clickhouse.model;

import com.intellij.database.Dbms;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModSingleDatabaseRoot;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Modifiable CHouseRoot.
 */
public interface CHouseModRoot extends CHouseRoot, BasicModSingleDatabaseRoot {
  @Override
  @NotNull ModNamingFamily<? extends CHouseModSchema> getSchemas();

  @Override
  @NotNull ModNamingFamily<? extends CHouseModRoutine> getRoutines();

  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // Same family order as CHouseRoot.getFamilies: schemas, then routines.
    return Arrays.asList(getSchemas(), getRoutines());
  }


  @Override
  default void importProperties(@NotNull Map<String, String> properties) {
    String _dbms = properties.get("Dbms");
    String _serverVersion = properties.get("ServerVersion");
    // A missing Dbms key falls back to CLICKHOUSE, mirroring the export that omits that value, so
    // a round trip restores it.
    setDbms(_dbms != null ? PropertyConverter.importDbms(_dbms) : Dbms.CLICKHOUSE);
    // A missing ServerVersion sets the version to null rather than keeping the previous one.
    setServerVersion(_serverVersion != null ? PropertyConverter.importVersion(_serverVersion) : null);
  }
}
