/*
 * Defines the Snowflake SQL dialect. It supplies keyword, operator and built-in function tables,
 * maps between type names and type categories, and builds the name-resolution patterns that decide
 * which database and schema unqualified names resolve against. The shared tables sit in the nested
 * LazyData holder, which is initialized once, on first access. Its static initializer loads the
 * function definitions for INSTANCE and registers the lexer tokens before the keyword sets are
 * read from the token registry. Type normalization runs in two steps: it maps a name to a
 * category, then maps that category back to this dialect's default name. Import patterns come from
 * the connection's "database" and "schema" URL parameters, and the schema falls back to PUBLIC.
 */
package com.intellij.sql.dialects.snowflake;

import com.intellij.codeInsight.editorActions.enter.EnterHandlerDelegate;
import com.intellij.database.Dbms;
import com.intellij.database.dataSource.url.JdbcUrlParser;
import com.intellij.database.model.DasNamespace;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.ObjectName;
import com.intellij.database.psi.DbDataSource;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.sql.dialects.SqlDialectImplUtil;
import com.intellij.sql.dialects.SqlImportUtil;
import com.intellij.sql.dialects.SqlLanguageDialectEx;
import com.intellij.sql.dialects.TreePattern;
import com.intellij.sql.dialects.TreePatternUtils;
import com.intellij.sql.dialects.base.SqlLexer;
import com.intellij.sql.dialects.base.TokenClasses;
import com.intellij.sql.dialects.functions.SqlFunctionDefinition;
import com.intellij.sql.dialects.functions.SqlFunctionsUtil;
import com.intellij.sql.dialects.sybase.SybaseDialect;
import com.intellij.sql.editor.SqlEnterHandlerImpl;
import com.intellij.sql.psi.SqlDbElementType;
import com.intellij.sql.psi.SqlDefinition;
import com.intellij.sql.psi.SqlKeywordTokenType;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.SqlTokens;
import com.intellij.sql.psi.SqlType;
import com.intellij.sql.util.SqlTokenRegistry;
import com.intellij.util.NullableFunction;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SFlakeDialect extends SqlLanguageDialectEx {
  /**
   * Shared instance; LazyData passes it to the function-definition loader.
   */
  public static final SFlakeDialect INSTANCE = new SFlakeDialect();

  public SFlakeDialect() {
    super("Snowflake");
  }

  @Override
  protected void addTypes(Map<String, SqlFunctionDefinition.Type> myTypes) {
    super.addTypes(myTypes);
    // Adds Snowflake's semi-structured types on top of the inherited type table.
    SqlFunctionDefinition.addSimpleType(myTypes, "variant", "variant", this);
    SqlFunctionDefinition.addSimpleType(myTypes, "object", "object", this);
  }

  @NotNull
  @Override
  public Dbms getDbms() {
    return Dbms.SNOWFLAKE;
  }

  @Override
  public <T extends Collection<ObjectKind>> T getParentDbTypes(T result, ObjectKind type) {
    T types = super.getParentDbTypes(result, type);
    // The collection from the base class is mutated and returned. A SHARE additionally gets
    // ACCOUNT as a possible parent kind.
    if (type == SFlakeElementTypes.Kinds.SHARE) types.add(SFlakeElementTypes.Kinds.ACCOUNT);
    return types;
  }

  @Override
  public boolean isReservedKeyword(IElementType tokenType) {
    // Only keyword tokens can be reserved. The token's text must resolve in the reserved token
    // class; a null lookup means it is not reserved.
    return tokenType instanceof SqlKeywordTokenType && LazyData.ourReservedTokens.fun(tokenType.toString()) != null;
  }

  @NotNull
  @Override
  public SqlLanguageDialectEx.BuiltinFunctions getSupportedFunctions() {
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
    // This dialect exposes no system variables.
    return Collections.emptySet();
  }

  @Override
  public TokenSet getStatementSeparators() {
    // Besides the standard separators, the division operator token is also treated as ending a
    // statement.
    return LazyData.ourClosingTokens;
  }

  @Override
  public boolean shouldWrap(SqlDefinition o, ObjectKind kind) {
    // ACCOUNT definitions are always wrapped; every other kind is left to the base class.
    return kind == SFlakeElementTypes.Kinds.ACCOUNT || super.shouldWrap(o, kind);
  }

  @NotNull
  @Override
  public String getDefaultTypeName(@NotNull SqlType.Category cat) {
    // Several categories share a name: DATE_TIME and TIMESTAMP both give "timestamp", and ARRAY
    // and COLLECTION both give "array". Any category not listed falls to "variant".
    switch (cat) {
      case INTEGER: return "integer";
      case BOOLEAN: return "boolean";
      case REAL: return "float";
      case STRING: return "varchar";
      case BYTES: return "binary";
      case ARRAY: return "array";
      case DATE_TIME:
      case TIMESTAMP: return "timestamp";
      case DATE: return "date";
      case TIME: return "time";
      case COLLECTION: return "array";
      case RECORD: return "object";
      default: return "variant";
    }
  }

  @NotNull
  @Override
  public SqlType.Category getTypeCategoryByName(@NotNull String typeName) {
    // These are case-insensitive substring tests checked in order, and the first hit wins. For
    // example, "TIMESTAMP_NTZ" gives TIMESTAMP and "DECIMAL" matches "dec", giving REAL. Names
    // matching none of them go to the base class.
    if (StringUtil.containsIgnoreCase(typeName, "string"))
      return SqlType.Category.STRING;
    if (StringUtil.containsIgnoreCase(typeName, "bit"))
      return SqlType.Category.BYTES;
    if (StringUtil.containsIgnoreCase(typeName, "dec"))
      return SqlType.Category.REAL;
    if (StringUtil.containsIgnoreCase(typeName, "numeric"))
      return SqlType.Category.REAL;
    if (StringUtil.containsIgnoreCase(typeName, "timestamp"))
      return SqlType.Category.TIMESTAMP;
    if (StringUtil.containsIgnoreCase(typeName, "array"))
      return SqlType.Category.ARRAY;
    if (StringUtil.containsIgnoreCase(typeName, "object"))
      return SqlType.Category.RECORD;
    return super.getTypeCategoryByName(typeName);
  }

  @NotNull
  @Override
  public String getNormalizedTypeName(@NotNull String name) {
    // This round-trips through the category, so for example "NUMERIC(10,2)" becomes REAL, then
    // "float", before base normalization. Every name in one category normalizes to the same
    // string.
    return super.getNormalizedTypeName(getDefaultTypeName(getTypeCategoryByName(name)));
  }

  @NotNull
  @Override
  public TreePattern getBaseImports(@Nullable DbDataSource dataSource, @Nullable ObjectName[] dsNames) {
    // The parsed URL is null when there is no usable connection config. The database name then
    // stays null, and the schema falls back to PUBLIC.
    JdbcUrlParser params = SqlDialectImplUtil.getParsed(SqlImportUtil.getConnectionConfig(dataSource));
    ObjectName dbName = params == null ? null : ObjectName.plain(params.getParameter("database"));
    ObjectName scName = ObjectUtils.chooseNotNull(params == null ? null : ObjectName.plain(params.getParameter("schema")), LazyData.PUBLIC_NAME);
    // The database is looked up first, then the schema inside it. A missing database makes the
    // schema lookup work from a null parent.
    DasNamespace curDb = getDefaultTopNamespace(dataSource, dbName);
    DasNamespace curSc = getDefaultSubNamespace(curDb, scName);
    // If the schema is found in the model, the import pattern points straight at it.
    if (curSc != null) return SqlDialectImplUtil.createObjectPattern(dsNames, curSc);
    // If only the database is found, the pattern targets it and matches the schema by name.
    if (curDb != null) return SqlDialectImplUtil.createObjectPattern(dsNames, curDb, TreePatternUtils.create(scName, ObjectKind.SCHEMA));
    // If neither is found, the pattern is built from names alone. The flag passed to the
    // positive-database helper is true exactly when there is no data source.
    return new TreePattern(
      SqlImportUtil.createDataSources(dsNames, SqlImportUtil.optAr(SqlImportUtil.createPositiveDatabase(dataSource == null, dbName,
                                                            TreePatternUtils.create(scName, ObjectKind.SCHEMA)))));
  }

  @NotNull
  @Override
  public TreePattern applyImplicitImports(@Nullable ObjectName[] dsNames, @NotNull TreePattern pattern) {
    // Implicitly imports the PUBLIC schema along the path data source → database → schema, on top
    // of the given pattern.
    TreePattern withImports = SqlImportUtil.addObjectsByPath(pattern, dsNames, Collections.singletonList(LazyData.PUBLIC_NAME), false,
                                               SqlImportUtil.DATA_SOURCE, ObjectKind.DATABASE, ObjectKind.SCHEMA);
    return withImports;
  }

  @Override
  protected TreePattern createRefPattern(@NotNull TreePattern prev, @NotNull SqlReferenceExpression ref) {
    // The target kind selects the branch. DATABASE gives only the database pattern. SCHEMA, or ANY
    // with a qualifier, gives only the schema pattern. For example, an unqualified ANY reference
    // gets the union of both.
    ObjectKind refKind = ref.getReferenceElementType().getTargetKind();
    boolean isDb = refKind == ObjectKind.DATABASE;
    boolean isSc = refKind == ObjectKind.SCHEMA || refKind == SqlDbElementType.ANY && ref.getQualifierExpression() != null;
    // Each pattern is built only when its branch can use it, so the unused one stays null.
    TreePattern scPattern = isDb ? null : SqlImportUtil.createRefPattern(ref, ObjectKind.SCHEMA, getDatabaseDialect());
    TreePattern dbPattern = isSc ? null : createDbRefPattern(prev, ref);
    if (isSc) return scPattern;
    if (isDb) return dbPattern;
    return TreePatternUtils.union(dbPattern, scPattern);
  }

  @Nullable
  private TreePattern createDbRefPattern(@NotNull TreePattern prev, @NotNull SqlReferenceExpression ref) {
    // Reuses the Sybase dialect's helper for database references expanded down to schema level.
    return SybaseDialect.refPatternExpandedToSchema(prev, ref, this);
  }

  @Nullable
  @Override
  public EnterHandlerDelegate getEnterHandler() {
    // A single handler instance is shared by every caller.
    return LazyData.ENTER_HANDLER;
  }

  /**
   * Static fields initialize in textual order on first use of any member. The static block must
   * run after ourFunctionMap exists and before the registry-based fields below it read the token
   * tables.
   */
  static class LazyData {
    final static TokenClasses ourClasses = new TokenClasses(SFlakeTokens.class);
    final static BuiltinFunctions ourFunctionMap = new BuiltinFunctionsMap(SqlFunctionsUtil.loadFunctionDefinition(INSTANCE));
    static {
      SqlLexer.initTokens(ourFunctionMap, ourClasses);
    }

    final static NullableFunction<String, IElementType> ourReservedTokens = SqlTokenRegistry.getTokenProvider(ourClasses.reserved);
    static Set<String> ourKeywords = SqlTokenRegistry.getTokens(ourClasses.all);
    static Set<String> ourReservedKeywords = SqlTokenRegistry.getTokens(ourClasses.reserved);
    /**
     * isOperatorSupported returns false for any operator token not listed here.
     */
    static final Set<IElementType> ourSupportedOperators = ContainerUtil.newTroveSet(SqlTokens.SQL_OP_PLUS, SqlTokens.SQL_OP_MINUS, SqlTokens.SQL_OP_MUL, SqlTokens.SQL_OP_DIV, SqlTokens.SQL_OP_NEQ, SqlTokens.SQL_OP_LE, SqlTokens.SQL_OP_LT, SqlTokens.SQL_OP_GE,
                                                                                     SqlTokens.SQL_OP_EQ, SqlTokens.SQL_OP_GT, SqlTokens.SQL_OP_CONCAT, SqlTokens.SQL_AND, SqlTokens.SQL_NOT, SqlTokens.SQL_OR, SqlTokens.SQL_IS, SqlTokens.SQL_LIKE, SqlTokens.SQL_COLLATE, SqlTokens.SQL_IN,
                                                                                     SqlTokens.SQL_OP_INVERT, SqlTokens.SQL_OP_BITWISE_AND, SqlTokens.SQL_OP_BITWISE_OR, SqlTokens.SQL_OP_LEFT_SHIFT, SqlTokens.SQL_OP_RIGHT_SHIFT, SqlTokens.SQL_OP_MODULO,
                                                                                     SqlTokens.SQL_OP_NEQ2, SqlTokens.SQL_OP_EQEQ);

    final static TokenSet ourClosingTokens = TokenSet.orSet(SqlTokens.STATEMENT_SEPARATORS, TokenSet.create(SqlTokens.SQL_OP_DIV));
    /**
     * The quoted PUBLIC name is the default schema in getBaseImports and the implicit import in
     * applyImplicitImports.
     */
    final static ObjectName PUBLIC_NAME = ObjectName.quoted("PUBLIC");
    private final static EnterHandlerDelegate ENTER_HANDLER = new SqlEnterHandlerImpl();
  }
}
