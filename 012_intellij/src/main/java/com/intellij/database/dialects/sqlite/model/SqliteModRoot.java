package com.intellij.database.dialects.sqlite.model;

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
 * Modifiable SqliteRoot.
 */
public interface SqliteModRoot extends SqliteRoot, BasicModSingleDatabaseRoot {
  @Override
  @NotNull ModNamingFamily<? extends SqliteModSchema> getSchemas();

  @Override
  @NotNull ModNamingFamily<? extends SqliteModCollation> getCollations();

  /**
   * Keeps the same order as the read-only families: schemas, then collations.
   */
  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Arrays.asList(getSchemas(), getCollations());
  }


  @Override
  default void importProperties(@NotNull Map<String, String> properties) {
    // A missing Dbms key falls back to SQLITE. This mirrors SqliteRoot.exportProperties, which
    // omits SQLITE, so the value survives a round trip.
    String _dbms = properties.get("Dbms");
    // A missing ServerVersion key sets the version to null.
    String _serverVersion = properties.get("ServerVersion");
    setDbms(_dbms != null ? PropertyConverter.importDbms(_dbms) : Dbms.SQLITE);
    setServerVersion(_serverVersion != null ? PropertyConverter.importVersion(_serverVersion) : null);
  }
}
