/*
 * Supplies the data shared by Hive dialects: extra type names, builtin functions, keywords,
 * reserved keywords, system variables and supported operators. The tables live in a static holder
 * built once from the Hive token classes, and each getter returns the holder's shared instance. A
 * named function-parser extension for table-function targets maps to a Hive element type.
 */
package com.intellij.sql.dialects.hive;

import com.intellij.psi.tree.IElementType;
import com.intellij.sql.dialects.SqlDialectImplUtil;
import com.intellij.sql.dialects.SqlLanguageDialectEx;
import com.intellij.sql.dialects.base.SqlLexer;
import com.intellij.sql.dialects.base.TokenClasses;
import com.intellij.sql.dialects.functions.SqlFunctionDefinition;
import com.intellij.sql.dialects.functions.SqlFunctionsUtil;
import com.intellij.sql.psi.SqlKeywordTokenType;
import com.intellij.sql.psi.SqlTokens;
import com.intellij.sql.util.SqlTokenRegistry;
import com.intellij.util.NullableFunction;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class HiveDialectBase extends SqlLanguageDialectEx {
  protected HiveDialectBase(@NotNull String id) {
    super(id);
  }

  /**
   * Static holder initialized on first access to any of its fields. Its tables are loaded for the
   * HiveDialect instance, so loading this class also initializes HiveDialect.
   */
  static class LazyData {
    public static final HiveDialectBase INSTANCE = HiveDialect.INSTANCE;
    final static TokenClasses ourClasses = new TokenClasses(HiveTokens.class);
    static final BuiltinFunctions ourFunctionMap = new BuiltinFunctionsMap(SqlFunctionsUtil.loadFunctionDefinition(INSTANCE));
    static final Set<String> ourSystemVars;
    static final NullableFunction<String, IElementType> ourReservedTokens;

    static Set<String> ourKeywords;
    static Set<String> ourReservedKeywords;
    static final Set<IElementType> ourSupportedOperators;

    static {
      // Tokens are initialized from the function map and token classes first, before the
      // reserved-token provider and keyword sets are read from the registry.
      SqlLexer.initTokens(ourFunctionMap, ourClasses);
      ourSystemVars = Collections.unmodifiableSet(SqlDialectImplUtil.loadSystemVars(INSTANCE));
      ourReservedTokens = SqlTokenRegistry.getTokenProvider(ourClasses.reserved);
      ourKeywords = SqlTokenRegistry.getTokens(HiveTokens.class);
      ourReservedKeywords = SqlTokenRegistry.getTokens(HiveReservedKeywords.class);

      // Any operator missing from this set makes isOperatorSupported return false for this
      // dialect.
      ourSupportedOperators = ContainerUtil.newTroveSet(
        SqlTokens.SQL_OP_PLUS, SqlTokens.SQL_OP_MINUS, SqlTokens.SQL_OP_MUL, SqlTokens.SQL_OP_DIV, SqlTokens.SQL_OP_MODULO,
        SqlTokens.SQL_OP_BITWISE_AND, SqlTokens.SQL_OP_BITWISE_OR, SqlTokens.SQL_OP_BITWISE_XOR, SqlTokens.SQL_OP_BITWISE_NOT,
        SqlTokens.SQL_OP_NOT2, SqlTokens.SQL_OP_EQ, SqlTokens.SQL_OP_EQEQ, SqlTokens.SQL_OP_NULLSAFE_EQ, SqlTokens.SQL_OP_NEQ2, SqlTokens.SQL_OP_NEQ, SqlTokens.SQL_OP_GT, SqlTokens.SQL_OP_LT, SqlTokens.SQL_OP_LE, SqlTokens.SQL_OP_GE);
    }
  }

  @Override
  protected void addTypes(Map<String, SqlFunctionDefinition.Type> myTypes) {
    super.addTypes(myTypes);
    SqlFunctionDefinition.addSimpleType(myTypes, "struct", "struct", this);
    SqlFunctionDefinition.addSimpleType(myTypes, "map", "map", this);
    SqlFunctionDefinition.addSimpleType(myTypes, "varchar", "varchar", this);
    SqlFunctionDefinition.addSimpleType(myTypes, "char", "char", this);
    SqlFunctionDefinition.addSimpleType(myTypes, "union", "union", this);
  }

  @Override
  public boolean isReservedKeyword(IElementType tokenType) {
    // A token counts as reserved only if it is a keyword token and the reserved provider maps its
    // text to a type. For example, a non-keyword token is rejected without any lookup.
    return tokenType instanceof SqlKeywordTokenType && LazyData.ourReservedTokens.fun(tokenType.toString()) != null;
  }

  @NotNull
  @Override
  public BuiltinFunctions getSupportedFunctions() {
    return LazyData.ourFunctionMap;
  }

  @Override
  public boolean isOperatorSupported(IElementType tokenType) {
    return LazyData.ourSupportedOperators.contains(tokenType);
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

  @NotNull
  @Override
  public Set<String> getSystemVariables() {
    return LazyData.ourSystemVars;
  }

  @Override
  @Nullable
  public IElementType getFunctionParserExtension(@NotNull String name) {
    // Only the TABLE_FUNCTION_TARGET extension name is handled here; any other name is delegated
    // to the base dialect.
    if ("TABLE_FUNCTION_TARGET".equals(name)) return HiveElementTypes.Misc.HIVE_TABLE_FUNCTION_TARGET;
    return super.getFunctionParserExtension(name);
  }
}
