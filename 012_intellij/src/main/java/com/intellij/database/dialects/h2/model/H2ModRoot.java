package com.intellij.database.dialects.h2.model;

import com.intellij.database.Dbms;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModMultiDatabaseRoot;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Modifiable H2Root.
 */
public interface H2ModRoot extends H2Root, BasicModMultiDatabaseRoot {
  @Override
  @NotNull ModNamingFamily<? extends H2ModDatabase> getDatabases();

  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // This is the single databases family of H2Root.getFamilies, in its modifiable form.
    return Arrays.asList(getDatabases());
  }


  /**
   * Counterpart of H2Root.exportProperties. A missing Dbms means H2, because export omits that
   * value. A missing ServerVersion sets null rather than keeping the current value. Other keys are
   * ignored.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> properties) {
    String _dbms = properties.get("Dbms");
    String _serverVersion = properties.get("ServerVersion");
    setDbms(_dbms != null ? PropertyConverter.importDbms(_dbms) : Dbms.H2);
    setServerVersion(_serverVersion != null ? PropertyConverter.importVersion(_serverVersion) : null);
  }
}
