package com.intellij.database.dialects.oracle.model;

import com.intellij.database.Dbms;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModSingleDatabaseRoot;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Modifiable OraRoot.
 */
public interface OraModRoot extends OraRoot, BasicModSingleDatabaseRoot {
  @Override
  @NotNull ModNamingIdentifyingFamily<? extends OraModSchema> getSchemas();

  @Override
  @NotNull ModNamingFamily<? extends OraModTablespace> getTablespaces();

  /**
   * Child families in a fixed order, schemas first and then tablespaces, as a fixed-size list.
   */
  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Arrays.asList(getSchemas(), getTablespaces());
  }


  @Override
  default void importProperties(@NotNull Map<String, String> properties) {
    String _dbms = properties.get("Dbms");
    String _serverVersion = properties.get("ServerVersion");
    // A missing Dbms defaults to Dbms.ORACLE, not null.
    setDbms(_dbms != null ? PropertyConverter.importDbms(_dbms) : Dbms.ORACLE);
    // A missing server version becomes null.
    setServerVersion(_serverVersion != null ? PropertyConverter.importVersion(_serverVersion) : null);
  }
}
