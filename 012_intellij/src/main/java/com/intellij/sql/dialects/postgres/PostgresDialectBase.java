package com.intellij.sql.dialects.postgres;

import com.intellij.database.model.ObjectName;
import com.intellij.database.model.RawConnectionConfig;
import com.intellij.database.psi.DbDataSource;
import com.intellij.psi.tree.TokenSet;
import com.intellij.sql.dialects.SqlDialectImplUtil;
import com.intellij.sql.dialects.SqlImportUtil;
import com.intellij.sql.dialects.SqlLanguageDialectEx;
import com.intellij.sql.psi.SqlCommonTokens;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The base of the PostgreSQL family of dialects (PostgreSQL, Greenplum, Redshift): statements end
 * with ";", names are looked up first in the connection's database.
 */
public abstract class PostgresDialectBase extends SqlLanguageDialectEx {
  protected PostgresDialectBase(@NotNull String id) {
    super(id);
  }

  @Override
  public TokenSet getStatementSeparators() {
    // The common separators, so ";" ends a statement.
    return SqlCommonTokens.STATEMENT_SEPARATORS;
  }

  /**
   * The database the data source connects to (as its connection names it), or null.
   */
  protected static @Nullable ObjectName getDbName(@Nullable DbDataSource dataSource) {
    // The database name comes from the raw connection config of the data source.
    RawConnectionConfig config = SqlImportUtil.getConnectionConfig(dataSource);
    return ObjectName.plain(SqlDialectImplUtil.getDatabaseName(config));
  }
}
