package com.intellij.sql.dialects.mysql;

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

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * The base of the MySQL family (MySQL, MariaDB): their keywords (the common ones and MySQL's),
 * their functions, names in backquotes, strings in single or double quotes.
 */
public abstract class MysqlDialectBase extends SqlLanguageDialectEx {
  protected MysqlDialectBase(@NonNls @NotNull String id) {
    super(id);
  }

  @Override
  public TokenSet getStatementSeparators() {
    return SqlCommonTokens.STATEMENT_SEPARATORS;
  }

  @Override
  public boolean isReservedKeyword(IElementType tokenType) {
    // Only keyword tokens can be reserved. The check is by the token's text against the reserved
    // classes.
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
   * Built on first use: the keyword classes, the functions (MySQL's list) and the keyword sets.
   */
  static final class LazyData {
    /**
     * LazyData loads on first use, so the function definitions are read then, not when the dialect
     * class loads.
     */
    static final TokenClasses ourClasses = new TokenClasses(MysqlTokens.class);
    /**
     * Loaded for MysqlDialect.INSTANCE, so every dialect of the family gets MySQL's function list.
     */
    static final BuiltinFunctions ourFunctionMap = new BuiltinFunctionsMap(SqlFunctionsUtil.loadFunctionDefinition(MysqlDialect.INSTANCE));
    static final NullableFunction<String, IElementType> ourReservedTokens;
    static final Set<String> ourKeywords;
    static final Set<String> ourReservedKeywords;

    static {
      // Static initializers run in textual order, so both fields above are set here. The three
      // lookups below run after initTokens.
      SqlLexer.initTokens(ourFunctionMap, ourClasses);
      ourReservedTokens = SqlTokenRegistry.getTokenProvider(ourClasses.reserved);
      ourKeywords = SqlTokenRegistry.getTokens(ourClasses.all);
      ourReservedKeywords = SqlTokenRegistry.getTokens(ourClasses.reserved);
    }

    private LazyData() {
    }
  }
}
