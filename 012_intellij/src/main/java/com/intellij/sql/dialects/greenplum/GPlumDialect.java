package com.intellij.sql.dialects.greenplum;

import com.intellij.database.Dbms;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.dialects.base.SqlLexer;
import com.intellij.sql.dialects.base.TokenClasses;
import com.intellij.sql.dialects.postgres.PostgresDialect;
import com.intellij.sql.psi.SqlKeywordTokenType;
import com.intellij.sql.util.SqlTokenRegistry;
import com.intellij.util.NullableFunction;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The SQL dialect of Greenplum: PostgreSQL's, with Greenplum's keywords.
 */
public class GPlumDialect extends PostgresDialect {
  public static final GPlumDialect INSTANCE = new GPlumDialect();

  public GPlumDialect() {
    super("Greenplum");
  }

  @Override
  @NotNull
  public Dbms getDbms() {
    return Dbms.GREENPLUM;
  }

  @Override
  public boolean isReservedKeyword(IElementType tokenType) {
    // Checked against Greenplum's own reserved words, not PostgreSQL's.
    return tokenType instanceof SqlKeywordTokenType && LazyData.ourReservedTokens.fun(tokenType.toString()) != null;
  }

  @NotNull
  @Override
  public Set<String> getKeywords() {
    return LazyData.ourKeywords;
  }

  @NotNull
  @Override
  public Set<String> getReservedKeywords() {
    return LazyData.ourReservedKeywords;
  }

  /**
   * The keyword tables, made on first use (the keyword interfaces are loaded before the sets are read).
   */
  static class LazyData {
    static final TokenClasses ourClasses = new TokenClasses(GPlumTokens.class);

    static {
      // Must stay above the fields below: static initializers run in textual order, so the tokens
      // exist before the sets are read. No function map of its own is passed.
      SqlLexer.initTokens(null, ourClasses);
    }

    static final NullableFunction<String, IElementType> ourReservedTokens = SqlTokenRegistry.getTokenProvider(ourClasses.reserved);
    static final Set<String> ourKeywords = SqlTokenRegistry.getTokens(ourClasses.all);
    static final Set<String> ourReservedKeywords = SqlTokenRegistry.getTokens(ourClasses.reserved);

    private LazyData() {
    }
  }
}
