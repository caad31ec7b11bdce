/*
 * Describes the Db2 LUW flavor, reporting Dbms.DB2_LUW and the display name "Db2 LUW" through one
 * shared static instance.
 */
package com.intellij.database.dialects.db2;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.DatabaseDialect;

import org.jetbrains.annotations.NotNull;

public class Db2LUWDialect extends Db2BaseDialect implements DatabaseDialect {
  public static final Db2LUWDialect INSTANCE = new Db2LUWDialect();

  @Override
  public @NotNull Dbms getDbms() {
    return Dbms.DB2_LUW;
  }

  @Override
  public @NotNull String getDisplayName() {
    return "Db2 LUW";
  }
}
