package com.intellij.sql.dialects.generic;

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
 * Standard SQL, for files of no DBMS (and of a DBMS that has no dialect of its own): the common
 * grammar, the SQL-92 reserved words, the standard functions.
 */
public class GenericSqlDialect extends SqlLanguageDialectEx {
  /**
   * Made before LazyData runs, since LazyData needs the instance to load the functions.
   */
  public static final GenericSqlDialect INSTANCE = new GenericSqlDialect();

  protected GenericSqlDialect() {
    super("GenericSQL");
  }

  @Override
  public @NotNull String getDisplayName() {
    return "Generic SQL";
  }

  @Override
  public @NotNull Dbms getDbms() {
    return Dbms.UNKNOWN;
  }

  @Override
  public TokenSet getStatementSeparators() {
    return SqlCommonTokens.STATEMENT_SEPARATORS;
  }

  @Override
  public boolean isReservedKeyword(IElementType tokenType) {
    // The provider gives null for words that are not reserved, so only reserved keyword tokens
    // count.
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
   * Built on first use (after INSTANCE is set): the keyword classes, the functions, and the
   * keyword sets read from the registry once the tokens exist.
   */
  static final class LazyData {
    static final TokenClasses ourClasses = new TokenClasses(GenericTokens.class);
    static final BuiltinFunctions ourFunctionMap = new BuiltinFunctionsMap(SqlFunctionsUtil.loadFunctionDefinition(INSTANCE));
    static final NullableFunction<String, IElementType> ourReservedTokens;
    static final Set<String> ourKeywords;
    static final Set<String> ourReservedKeywords;

    static {
      // Registers the tokens before the keyword sets below are read from the registry; the order
      // matters.
      SqlLexer.initTokens(ourFunctionMap, ourClasses);
      ourReservedTokens = SqlTokenRegistry.getTokenProvider(ourClasses.reserved);
      ourKeywords = SqlTokenRegistry.getTokens(ourClasses.all);
      ourReservedKeywords = SqlTokenRegistry.getTokens(ourClasses.reserved);
    }

    private LazyData() {
    }
  }
}
