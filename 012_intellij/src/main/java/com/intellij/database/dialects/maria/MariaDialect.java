/*
 * Declares the MariaDB dialect as a MysqlBaseDialect that overrides only its display name and Dbms
 * constant, shared through one INSTANCE.
 */
package com.intellij.database.dialects.maria;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.mysqlbase.MysqlBaseDialect;

import org.jetbrains.annotations.NotNull;

public class MariaDialect extends MysqlBaseDialect {

  public static final MariaDialect INSTANCE = new MariaDialect();

  @Override
  public @NotNull String getDisplayName() {
    return "MariaDB";
  }

  @Override
  public @NotNull Dbms getDbms() {
    return Dbms.MARIADB;
  }

}
