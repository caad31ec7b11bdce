package com.intellij.sql.dialects.postgres;

import com.intellij.psi.tree.IElementType;
import com.intellij.sql.dialects.base.SqlElementFactory;
import com.intellij.sql.dialects.postgres.psi.PgCreateAggregateStatementImpl;
import com.intellij.sql.dialects.postgres.psi.PgCreatePreparedStatement;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.impl.SqlRaiseStatementImpl;
import com.intellij.sql.util.SqlTokenRegistry;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The elements of PostgreSQL's trees: the common ones and PostgreSQL's own (aggregates, prepared
 * statements, RAISE).
 */
public class PostgresElementFactory extends SqlElementFactory {
  private static final Info ourInfo = new Info();

  static {
    // The common registrations come first; the lines below add PostgreSQL's own implementations.
    getDefaultRegistrations(ourInfo);
    registerImplementation(ourInfo, PostgresElementTypes.Stubs.PG_CREATE_AGGREGATE_STATEMENT, PgCreateAggregateStatementImpl.class);
    // Prepared statements get the class that maps $1, $2... to their declared types.
    registerImplementation(ourInfo, SqlCompositeElementTypes.SQL_CREATE_PREPARED_STATEMENT, PgCreatePreparedStatement.class);
    registerImplementation(ourInfo, PostgresElementTypes.Misc.PG_RAISE_STATEMENT, SqlRaiseStatementImpl.class);
  }

  @Override
  protected Info getStaticInfo() {
    return ourInfo;
  }

  /**
   * The composite type PostgreSQL reads the arguments of the function as (a call with its own
   * syntax inside the parentheses), or null for a plain call.
   */
  public static @Nullable IElementType findComposite(@NotNull String functionName) {
    // Example: "extract" looks up "PG_EXTRACT_CALL". Locale.ENGLISH keeps upper-casing the same
    // under every default locale, such as Turkish.
    return SqlTokenRegistry.findCompositeType("PG_" + functionName.toUpperCase(Locale.ENGLISH) + "_CALL");
  }
}
