/*
 * Describes the Db2 database flavor, reporting Dbms.DB2 and the display name "Db2" through one
 * shared static instance.
 */
package com.intellij.database.dialects.db2;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.DatabaseDialect;

import org.jetbrains.annotations.NotNull;

public class Db2Dialect extends Db2BaseDialect implements DatabaseDialect {
  public static final Db2Dialect INSTANCE = new Db2Dialect();

  @Override
  public @NotNull Dbms getDbms() {
    return Dbms.DB2;
  }

  @Override
  public @NotNull String getDisplayName() {
    return "Db2";
  }
}
