/*
 * Describes the Vertica SQL dialect to the shared SQL support: keywords and reserved words,
 * built-in functions, supported operators, default type names, and an Enter handler for BEGIN
 * blocks. Lexer and function tables are built once in the nested LazyData holder, which the JVM
 * initializes the first time one of its fields is read. Name resolution combines the connection's
 * database name with the default namespace, falling back to the public schema. Implicit imports
 * add the v_internal, v_catalog and v_monitor schemas. A trailing "[]" marks an array type.
 */
package com.intellij.sql.dialects.vertica;

import com.intellij.codeInsight.editorActions.enter.EnterHandlerDelegate;
import com.intellij.database.Dbms;
import com.intellij.database.model.DasNamespace;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.ObjectName;
import com.intellij.database.model.RawConnectionConfig;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.util.SearchPath;
import com.intellij.openapi.util.Couple;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.dialects.SqlDialectImplUtil;
import com.intellij.sql.dialects.SqlImportUtil;
import com.intellij.sql.dialects.SqlLanguageDialectEx;
import com.intellij.sql.dialects.TreePattern;
import com.intellij.sql.dialects.TreePatternNode;
import com.intellij.sql.dialects.TreePatternUtils;
import com.intellij.sql.dialects.base.SqlLexer;
import com.intellij.sql.dialects.base.TokenClasses;
import com.intellij.sql.dialects.functions.SqlFunctionDefinition;
import com.intellij.sql.dialects.functions.SqlFunctionsUtil;
import com.intellij.sql.dialects.sybase.SybaseDialect;
import com.intellij.sql.editor.SqlCloseBlockProcessorImpl;
import com.intellij.sql.editor.SqlEnterHandlerImpl;
import com.intellij.sql.editor.SubstitutionDescriptorImpl;
import com.intellij.sql.psi.SqlCommonKeywords;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlDbElementType;
import com.intellij.sql.psi.SqlKeywordTokenType;
import com.intellij.sql.psi.SqlTokens;
import com.intellij.sql.psi.SqlType;
import com.intellij.sql.util.SqlTokenRegistry;
import com.intellij.util.NullableFunction;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VerticaDialect extends SqlLanguageDialectEx {
  public static final VerticaDialect INSTANCE = new VerticaDialect();

  public VerticaDialect() {
    super("Vertica");
  }

  @Override
  protected void addTypes(Map<String, SqlFunctionDefinition.Type> myTypes) {
    super.addTypes(myTypes);
    SqlFunctionDefinition.addSimpleType(myTypes, "geom", "geometry", this);
    SqlFunctionDefinition.addSimpleType(myTypes, "uuid", "uuid", this);
  }

  @NotNull
  @Override
  public Dbms getDbms() {
    return Dbms.VERTICA;
  }

  /**
   * Holder class: its static initializer runs only on first access, so token tables and the
   * function map are built only when a dialect query first needs them.
   */
  static class LazyData {
    static final TokenClasses ourClasses = new TokenClasses(VerticaTokens.class);
    static final BuiltinFunctions ourFunctionMap = new BuiltinFunctionsMap(SqlFunctionsUtil.loadFunctionDefinition(VerticaDialect.INSTANCE));

    static final ObjectName PUBLIC_NAME = ObjectName.quoted("public");

    static final NullableFunction<String, IElementType> ourReservedTokens;
    static Set<String> ourKeywords;
    static Set<String> ourReservedKeywords;

    static final Set<IElementType> ourSupportedOperators;
    private static final EnterHandlerDelegate ENTER_HANDLER;

    static {
      // Tokens are registered before the registry is queried for the reserved and full keyword
      // sets below.
      SqlLexer.initTokens(ourFunctionMap, ourClasses);
      ourReservedTokens = SqlTokenRegistry.getTokenProvider(ourClasses.reserved);
      ourKeywords = SqlTokenRegistry.getTokens(ourClasses.all);
      ourReservedKeywords = SqlTokenRegistry.getTokens(ourClasses.reserved);

      // The operator whitelist read by isOperatorSupported; any token type not listed here is
      // reported as unsupported.
      ourSupportedOperators = ContainerUtil.newTroveSet(SqlTokens.SQL_QUESTION_MARK, SqlTokens.PG_OP_ABS, SqlTokens.SQL_OP_NOT2, SqlTokens.PG_OP_BITWISE_XOR, SqlTokens.SQL_OP_INVERT, SqlTokens.SQL_OP_CONCAT,
                                                        SqlTokens.SQL_OP_NULLSAFE_EQ, SqlTokens.SQL_OP_LEFT_SHIFT, SqlTokens.SQL_OP_RIGHT_SHIFT, SqlTokens.SQL_OP_BITWISE_AND, SqlTokens.SQL_OP_BITWISE_OR,
                                                        SqlTokens.SQL_OP_PLUS, SqlTokens.SQL_OP_MINUS, SqlTokens.SQL_OP_MUL, SqlTokens.SQL_OP_DIV,
                                                        SqlTokens.SQL_OP_LT, SqlTokens.SQL_OP_GT, SqlTokens.SQL_OP_LE, SqlTokens.SQL_OP_GE, SqlTokens.SQL_OP_EQEQ, SqlTokens.SQL_OP_EQ,
                                                        SqlTokens.SQL_OP_MODULO, SqlTokens.SQL_OP_BITWISE_XOR, SqlTokens.SQL_OP_NEQ, SqlTokens.SQL_OP_NEQ2);

      // Enter inside a block statement's BEGIN can substitute "end;". The tail check looks for END
      // followed by a semicolon.
      ENTER_HANDLER = new SqlEnterHandlerImpl(new SqlCloseBlockProcessorImpl(
        new SubstitutionDescriptorImpl(new IElementType[]{SqlCommonKeywords.SQL_BEGIN, SqlCompositeElementTypes.SQL_BLOCK_STATEMENT}, "", "end;", 1,
                                       SubstitutionDescriptorImpl.TailCheck.tail(SqlCommonKeywords.SQL_END, SqlTokens.SQL_SEMICOLON).mask(true, false))));
    }
  }

  @Override
  public boolean isReservedKeyword(IElementType type) {
    // Non-keyword token types are never reserved. A keyword is reserved only when the
    // reserved-token provider resolves its string form.
    return type instanceof SqlKeywordTokenType && LazyData.ourReservedTokens.fun(type.toString()) != null;
  }

  @NotNull
  @Override
  public BuiltinFunctions getSupportedFunctions() {
    return LazyData.ourFunctionMap;
  }

  @Override
  public boolean isOperatorSupported(IElementType op) {
    return LazyData.ourSupportedOperators.contains(op);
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
    return Collections.emptySet();
  }

  @NotNull
  @Override
  public TreePattern forcedContextPattern(@Nullable DbDataSource dataSource, @Nullable SearchPath searchPath) {
    // The couple holds the schema first and the database second. An optional schema group is
    // nested inside an optional database group, expanded through Sybase's helper, and then wrapped
    // with the implicit system-schema imports.
    Couple<ObjectName> scAndDb = getScAndDb(dataSource);

    TreePatternNode.Group[] schemas = SqlImportUtil.optAr(TreePatternUtils.create(scAndDb.first, SqlDbElementType.SCHEMA));
    return applyImplicitImports(SqlImportUtil.getRealDsNames(dataSource),
                                SybaseDialect.forcedContextExpandedToSchemas(dataSource, getDatabaseDialect(), searchPath, schemas,
                                                                             SqlImportUtil.optAr(TreePatternUtils.create(scAndDb.second, SqlDbElementType.DATABASE, schemas))));
  }

  @NotNull
  @Override
  public TreePattern getBaseImports(@Nullable DbDataSource dataSource, @Nullable ObjectName[] dsNames) {
    ObjectName dbName = getDbName(dataSource);
    DasNamespace defaultNs = getDefaultNamespace(dataSource, dbName);
    // With a default namespace, the pattern is rooted there. If that namespace is not itself a
    // schema (for example, a database), the public schema is added beneath it.
    if (defaultNs != null) {
      TreePatternNode.Group publicSchema =
        defaultNs.getKind() == SqlDbElementType.SCHEMA ? null : TreePatternUtils.create(LazyData.PUBLIC_NAME, SqlDbElementType.SCHEMA);
      return SqlDialectImplUtil.createObjectPattern(dsNames, defaultNs, publicSchema);
    }
    // With no default namespace, a database pattern named from the connection is built around the
    // public schema, with dataSource == null passed to createPositiveDatabase.
    return new TreePattern(SqlImportUtil.createDataSources(
      dsNames, SqlImportUtil.optAr(SqlImportUtil.createPositiveDatabase(dataSource == null, dbName, TreePatternUtils.create(LazyData.PUBLIC_NAME, SqlDbElementType.SCHEMA)))));
  }

  @NotNull
  @Override
  public TreePattern applyImplicitImports(@Nullable ObjectName[] dsNames, @NotNull TreePattern pattern) {
    // The three system schemas are added along the path data source, database, schema.
    return SqlImportUtil.addObjectsByPath(pattern,
                                          dsNames,
                                          Arrays.asList(ObjectName.quoted("v_internal"), ObjectName.quoted("v_catalog"), ObjectName.quoted("v_monitor")),
                                          false,
                                          SqlImportUtil.DATA_SOURCE, SqlDbElementType.DATABASE, SqlDbElementType.SCHEMA);
  }

  @Override
  @Nullable
  public EnterHandlerDelegate getEnterHandler() {
    return LazyData.ENTER_HANDLER;
  }

  @Override
  public boolean isMajorChild(@NotNull ObjectKind kind) {
    // Only keys, indexes and projections count as major children.
    return (kind == SqlDbElementType.KEY || (kind == SqlDbElementType.INDEX) || (kind == SqlDbElementType.PROJECTION));
  }

  @Nullable
  @Override
  public String getDefaultTypeName(@NotNull SqlType.Category cat) {
    // Several categories share a name: DATE_TIME and DATE both give "date", and ARRAY and TABLE
    // both give "anyarray". Categories not listed return null.
    switch (cat) {
      case INTEGER:
        return "integer";
      case REAL:
        return "double precision";
      case STRING:
        return "varchar";
      case BOOLEAN:
        return "boolean";
      case DATE_TIME:
        return "date";
      case DATE:
        return "date";
      case TIME:
        return "time";
      case TIMESTAMP:
        return "timestamp";
      case INTERVAL:
        return "interval";
      case BYTES:
        return "varbinary";
      case ARRAY:
        return "anyarray";
      case TABLE:
        return "anyarray";
      case RECORD:
        return "record";
    }
    return null;
  }

  @NotNull
  @Override
  public String getNormalizedTypeName(@NotNull String name) {
    name = super
      .getNormalizedTypeName(name);
    // One "[]" is stripped and re-added around a recursive call, so the element name is normalized
    // at every level. For "x[][]" the method recurses twice and appends "[]" twice.
    if (name.endsWith("[]")) return getNormalizedTypeName(name.substring(0, name.length() - 2)) + "[]";
    return name;
  }

  @NotNull
  @Override
  public SqlType.Category getTypeCategoryByName(@NotNull String typeName) {
    // Any name ending in "[]" is classified as ARRAY before the base lookup, whatever its element
    // type.
    if (typeName.endsWith("[]")) {
      return SqlType.Category.ARRAY;
    }
    return super.getTypeCategoryByName(typeName);
  }

  @Nullable
  private static ObjectName getDbName(@Nullable DbDataSource ds) {
    RawConnectionConfig cfg = SqlImportUtil.getConnectionConfig(ds);
    // Falls back to the user name when the config gives no database name.
    return ObjectName.plain(ObjectUtils.chooseNotNull(SqlDialectImplUtil.getDatabaseName(cfg), SqlDialectImplUtil.getUserName(cfg)));
  }

  /**
   * Resolves the schema and database used for forced context. A schema-kind default namespace
   * supplies the quoted schema name, and a database parent overrides the connection's database
   * name. For a default schema "sales" under database "db1", the result is quoted (sales, db1).
   */
  private static Couple<ObjectName> getScAndDb(@Nullable DbDataSource dataSource) {
    ObjectName dbName = getDbName(dataSource);

    ObjectName scName = null;
    DasNamespace ns = getDefaultNamespace(dataSource, dbName);
    if (ns != null) {
      if (ns.getKind() == SqlDbElementType.SCHEMA) scName = ObjectName.quoted(ns.getName());

      DasObject parent = ns.getDasParent();
      if (parent != null && parent.getKind() == SqlDbElementType.DATABASE) dbName = ObjectName.quoted(parent.getName());
    }

    // The public schema is used when no schema-kind namespace was found.
    if (scName == null) scName = LazyData.PUBLIC_NAME;
    return Couple.of(scName, dbName);
  }
}
