package com.intellij.sql.dialects.mysql;

import com.intellij.database.Dbms;

import org.jetbrains.annotations.NotNull;

/**
 * MySQL.
 */
public class MysqlDialect extends MysqlDialectBase {
  /**
   * This single instance backs the parser's default dialect and the family's function list.
   */
  public static final MysqlDialect INSTANCE = new MysqlDialect();

  public MysqlDialect() {
    super("MySQL");
  }

  @Override
  public @NotNull Dbms getDbms() {
    return Dbms.MYSQL;
  }
}
