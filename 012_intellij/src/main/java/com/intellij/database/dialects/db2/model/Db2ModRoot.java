/*
 * Defines the editable DB2 model root, the top of the tree, whose two child families are schemas
 * and roles. It imports its server version and database kind from a string map.
 */
package com.intellij.database.dialects.db2.model;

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

public interface Db2ModRoot extends Db2Root, BasicModSingleDatabaseRoot {
  
  @Override
  public @NotNull ModNamingFamily<? extends Db2ModSchema> getSchemas();

  @Override
  public @NotNull ModNamingIdentifyingFamily<? extends Db2ModRole> getRoles();

  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Arrays.asList(getSchemas(), getRoles());
  }

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String ServerVersion = _properties.get("ServerVersion");
    String dbms = _properties.get("Dbms");
    setServerVersion(ServerVersion != null ? PropertyConverter.importVersion(ServerVersion) : null);
    setDbms(dbms != null ? PropertyConverter.importDbms(dbms) : Dbms.DB2_LUW);
  }
}
