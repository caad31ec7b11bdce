package com.intellij.sql.dialects.cassandra;

import com.intellij.database.Dbms;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.sql.dialects.SqlLanguageDialectEx;
import com.intellij.sql.dialects.base.SqlLexer;
import com.intellij.sql.dialects.base.TokenClasses;
import com.intellij.sql.dialects.functions.SqlFunctionsUtil;
import com.intellij.sql.psi.SqlCommonTokens;
import com.intellij.sql.psi.SqlKeywordTokenType;
import com.intellij.sql.util.SqlTokenRegistry;
import com.intellij.util.NullableFunction;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Cassandra's CQL: the common grammar for what it shares with SQL, its own keyspaces, tables with partition and
 * clustering keys and options, indices, materialized views, routines, roles, triggers and types.
 */
public class CassDialect extends SqlLanguageDialectEx {
  /**
   * Must be assigned before LazyData is first touched, since ourFunctionMap reads INSTANCE.
   * Touching LazyData during this class's static init would read null.
   */
  public static final CassDialect INSTANCE = new CassDialect();

  public CassDialect() {
    super("CassandraQL");
  }

  @Override
  public @NotNull String getDisplayName() {
    return "Cassandra CQL";
  }

  @Override
  public @NotNull Dbms getDbms() {
    return Dbms.CASSANDRA;
  }

  @Override
  public TokenSet getStatementSeparators() {
    return SqlCommonTokens.STATEMENT_SEPARATORS;
  }

  @Override
  public boolean isReservedKeyword(IElementType tokenType) {
    // Only keyword tokens can be reserved; a token is looked up by its text in the reserved
    // interfaces.
    return tokenType instanceof SqlKeywordTokenType && LazyData.ourReservedTokens.fun(tokenType.toString()) != null;
  }

  @Override
  public @NotNull Set<String> getKeywords() {
    return LazyData.ourKeywords;
  }

  @Override
  public @NotNull Set<String> getReservedKeywords() {
    return LazyData.ourReservedKeywords;
  }

  @Override
  public @NotNull BuiltinFunctions getSupportedFunctions() {
    return LazyData.ourFunctionMap;
  }

  /**
   * Built on first use (after INSTANCE is set): the keyword classes, the functions, and the keyword sets read from the
   * registry once the tokens exist.
   */
  static final class LazyData {
    static final TokenClasses ourClasses = new TokenClasses(CassTokens.class);
    static final BuiltinFunctions ourFunctionMap = new BuiltinFunctionsMap(SqlFunctionsUtil.loadFunctionDefinition(INSTANCE));
    static final NullableFunction<String, IElementType> ourReservedTokens;
    static final Set<String> ourKeywords;
    static final Set<String> ourReservedKeywords;

    static {
      // The field initialisers above run before this block, so both arguments exist here. The
      // three reads below must stay after initTokens; moved into field initialisers, they would
      // run before it.
      SqlLexer.initTokens(ourFunctionMap, ourClasses);
      ourReservedTokens = SqlTokenRegistry.getTokenProvider(ourClasses.reserved);
      ourKeywords = SqlTokenRegistry.getTokens(ourClasses.all);
      ourReservedKeywords = SqlTokenRegistry.getTokens(ourClasses.reserved);
    }

    private LazyData() {
    }
  }
}
