package com.intellij.database.util;

import com.intellij.database.DbmsExtension;
import com.intellij.sql.dialects.SqlLanguageDialect;
import com.intellij.sql.dialects.generic.GenericSqlDialect;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The SQL dialects: the generic one, and the one registered for each DBMS.
 */
public final class SqlDialects {
  private SqlDialects() {
  }

  public static @NotNull SqlLanguageDialect getGenericDialect() {
    return GenericSqlDialect.INSTANCE;
  }

  /**
   * The dialects registered for the DBMSs (each made once).
   */
  public static @NotNull List<SqlLanguageDialect> getTopLevelSqlDialects() {
    List<SqlLanguageDialect> result = new ArrayList<>();
    // Each call builds a new list, in the order the extension point gives the beans.
    for (DbmsExtension.Bean<SqlLanguageDialect> bean : SqlLanguageDialect.EP.getBeans()) result.add(bean.getInstance());
    return result;
  }
}
