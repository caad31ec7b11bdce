/*
 * Describes the modifiable root of a Spark model. Its only child family is the schemas, and
 * importProperties restores the server version and the DBMS from a string map.
 */
package com.intellij.database.dialects.spark.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.hivebase.model.HiveBaseModRoot;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public interface SparkModRoot extends SparkRoot, HiveBaseModRoot {


  @NotNull
  @Override
  ModNamingFamily<? extends SparkModSchema> getSchemas();

  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // Schemas are the only family listed, so a walk from the root goes through the schemas.
    return Collections.singletonList(getSchemas());
  }

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String _serverVersion = _properties.get("ServerVersion");
    String _dbms = _properties.get("Dbms");

    setServerVersion(_serverVersion != null ? PropertyConverter.importVersion(_serverVersion) : null);
    setDbms(_dbms != null ? PropertyConverter.importDbms(_dbms) : Dbms.SPARK);
  }
}
