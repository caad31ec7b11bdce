package com.intellij.database.dialects.generic.model;

import com.intellij.database.Dbms;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModMultiDatabaseRoot;
import com.intellij.database.model.basic.BasicNamespace;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;
import com.intellij.database.util.Casing;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Modifiable GenericRoot.
 */
public interface GenericModRoot extends GenericRoot, BasicModMultiDatabaseRoot {
  @Override
  @NotNull ModNamingFamily<? extends GenericModDatabase> getDatabases();

  /**
   * Databases are the only family directly under the root. This matches the single DATABASE kind
   * that GenericRoot lists.
   */
  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Arrays.asList(getDatabases());
  }

  void setDefaultCasing(@NotNull Casing defaultCasing);


  /**
   * A missing key resets its field to Dbms.UNKNOWN, UNKNOWN_CASING or a null version. These are
   * the same values GenericRoot.exportProperties leaves out, so export followed by import restores
   * the root.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> properties) {
    String _dbms = properties.get("Dbms");
    String _defaultCasing = properties.get("DefaultCasing");
    String _serverVersion = properties.get("ServerVersion");
    setDbms(_dbms != null ? PropertyConverter.importDbms(_dbms) : Dbms.UNKNOWN);
    setDefaultCasing(_defaultCasing != null ? PropertyConverter.importCasing(_defaultCasing) : BasicNamespace.UNKNOWN_CASING);
    setServerVersion(_serverVersion != null ? PropertyConverter.importVersion(_serverVersion) : null);
  }
}
