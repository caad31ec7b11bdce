/*
 * Base SQL dialect that supplies default identifier quoting, type naming and DDL/DML text
 * generation, with most feature flags switched off for subclasses to enable. Identifiers pass
 * through isQuotedIdentifier, validity and reserved-word checks and a casing rule before being
 * wrapped in openQuote/closeQuote with the close quote doubled. SELECT text is built by
 * sqlSelectColumns, which asks getPlaceForLimit where the row limit goes and lets LimitPlace call
 * the overridable appendLimit at that position. The schema editor and meta model are built on
 * first request and cached, while the type helper and casing are fixed at construction.
 */
package com.intellij.database.dialects.base;

import com.intellij.database.DatabaseMessages;
import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.dialects.DatabaseDialectEx;
import com.intellij.database.dialects.DialectUtils;
import com.intellij.database.model.DasArgument;
import com.intellij.database.model.DasColumn;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.DasTable;
import com.intellij.database.model.DataType;
import com.intellij.database.model.MetaModel;
import com.intellij.database.model.ModelFacade;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.psi.DbTable;
import com.intellij.database.schemaEditor.DasSchemaExporters;
import com.intellij.database.schemaEditor.SchemaEditor;
import com.intellij.database.schemaEditor.SchemaExporters;
import com.intellij.database.util.Case;
import com.intellij.database.util.Casing;
import com.intellij.database.util.DasUtil;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.util.DbSqlUtil;
import com.intellij.database.util.DdlBuilder;
import com.intellij.database.util.JdbcUtil;
import com.intellij.database.util.SearchPath;
import com.intellij.database.view.editors.DatabaseEditorCapabilities;
import com.intellij.openapi.util.AtomicNotNullLazyValue;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.Consumer;
import com.intellij.util.containers.ContainerUtil;

import java.sql.SQLException;
import java.sql.Types;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractDatabaseDialect extends DatabaseDialectEx {
  /**
   * Supplies type names, native-to-JDBC type lookup and type substitution for getTypeName,
   * getJavaTypeForNativeType and getTypeWithSubstitution.
   */
  private final TypeHelper myTypeHelper;
  /**
   * Returned for every object kind and context by getCasing, and used by the three-argument
   * quoteIdentifier.
   */
  private final Casing myCasing;
  /**
   * Built once on the first getSchemaEditor call; it calls the overridable getSchemaExporters, so
   * a subclass's exporters take effect as long as they are ready by then.
   */
  private final AtomicNotNullLazyValue<SchemaEditor> mySchemaEditor = new AtomicNotNullLazyValue<SchemaEditor>() {
    @Override
    protected @NotNull SchemaEditor compute() {
      return new SchemaEditor(getSchemaExporters(), createDbEditorCaps());
    }
  };
  /**
   * Filled lazily by getMetaModel without a lock; concurrent first calls may each look it up, and
   * volatile makes the written reference visible to other threads.
   */
  private volatile MetaModel myMetaModel;

  protected AbstractDatabaseDialect(TypeHelper typeHelper,
                                    Casing casing) {
    myTypeHelper = typeHelper;
    myCasing = casing;
  }

  @Override
  public @NotNull Casing getCasing(@NotNull ObjectKind kind, @Nullable DasObject context) {
    return myCasing;
  }

  /**
   * Compares the exact string against the reserved keywords of the SQL dialect registered for this
   * dialect's DBMS.
   */
  private boolean isReservedKeyword(String s) {
    return DbSqlUtil.getSqlDialect(getDbms()).getReservedKeywords().contains(s);
  }

  private @NotNull DatabaseEditorCapabilities.DbEditorCaps createDbEditorCaps() {
    return DatabaseEditorCapabilities.createFor(this);
  }

  protected @NotNull SchemaExporters getSchemaExporters() {
    return DasSchemaExporters.createDefaultExporters();
  }

  @Override
  public @NotNull SchemaEditor getSchemaEditor() {
    return mySchemaEditor.getValue();
  }

  @Override
  public @NotNull MetaModel getMetaModel() {
    if (myMetaModel == null) {
      myMetaModel = ModelFacade.forDbms(getDbms()).getMetaModel();
    }
    return myMetaModel;
  }

  @Override
  public String quoteIdentifier(String identifier, boolean quote, boolean fixCase) {
    return quoteIdentifier(identifier, quote, fixCase, myCasing);
  }

  /**
   * Strips one pair of quotes and turns each doubled closing character back into a single one, so
   * the stored text "a""b" becomes a"b; unquoted input is returned unchanged.
   */
  @Override
  public String unquoteIdentifier(String identifier) {
    if (!isQuotedIdentifier(identifier)) return identifier;
    // The last character is used as the escape pattern, so this works both for the dialect's own
    // quotes and for the double quotes that isQuotedIdentifier also accepts.
    return unescapeCharSql(identifier.substring(1, identifier.length() - 1), identifier.charAt(identifier.length() - 1));
  }

  @Override
  public boolean isQuotedIdentifier(@Nullable String identifier) {
    // Needs at least two characters for an opening and a closing quote; a bare pair like "" counts
    // as a quoted empty name.
    if (StringUtil.isEmpty(identifier) || identifier.length() < 2) return false;
    // Double quotes are also recognised when the dialect uses other quote characters, so with
    // brackets both [a] and "a" count as quoted.
    return StringUtil.startsWithChar(identifier, openQuote()) && StringUtil.endsWithChar(identifier, closeQuote()) ||
           openQuote() != '"' && StringUtil.startsWithChar(identifier, '"') && StringUtil.endsWithChar(identifier, '"');
  }

  /**
   * An alias may stay bare exactly when quoting it without forcing leaves it unchanged, that is,
   * when it is a valid plain identifier, not reserved, and fits the casing rule; afterAs is not
   * consulted.
   */
  @Override
  public boolean canUnquoteAlias(@NotNull String alias, boolean afterAs) {
    return StringUtil.equals(quoteIdentifier(alias, false, false), alias);
  }

  @Override
  public String quoteIdentifier(String identifier,
                                boolean quote,
                                boolean fixCase,
                                @NotNull Casing casing) {
    // Already quoted input is returned as is, so calling this twice never double-quotes.
    if (isQuotedIdentifier(identifier)) return identifier;

    // An empty name cannot pass the validity checks, so it becomes a bare pair of quotes when
    // quoting is requested and stays empty otherwise.
    if (StringUtil.isEmpty(identifier)) return quote ? openQuote() + identifier + closeQuote() : identifier;

    // Quoting is forced for names that are not valid bare identifiers and for reserved keywords,
    // whatever the caller asked for.
    quote |= !isValidPlainIdentifier(identifier);
    quote |= isReservedKeyword(identifier);
    // When quoted names keep their exact case but bare names are folded to a single case, a bare
    // name would change meaning if its case differed. With bare names folded to upper case, NAME
    // stays bare while Name or name is quoted. fixCase skips this rule.
    if (!quote && !fixCase && casing.quoted == Case.EXACT && casing.plain != Case.EXACT && casing.plain != Case.MIXED) {
      Case identifierCase = Case.forString(identifier);
      quote = identifierCase == Case.MIXED || identifierCase != casing.plain;
    }

    // The closing quote inside the name is doubled, so a"b becomes "a""b".
    return quote ? openQuote() + escapeCharSql(identifier, closeQuote()) + closeQuote() : identifier;
  }

  /**
   * Doubles every occurrence of the given quote character; the indexOf check returns the string
   * untouched when there is nothing to escape.
   */
  private static @NotNull String escapeCharSql(@NotNull String s, char pattern) {
    if (s.indexOf(pattern) == -1) return s;
    final String quoteString = String.valueOf(pattern);
    return StringUtil.replace(s, quoteString, quoteString + quoteString);
  }

  /**
   * Inverse of escapeCharSql: collapses each doubled quote character into one.
   */
  private static @NotNull String unescapeCharSql(@NotNull String s, char pattern) {
    if (s.indexOf(pattern) == -1) return s;
    final String quoteString = String.valueOf(pattern);
    return StringUtil.replace(s, quoteString + quoteString, quoteString);
  }

  @Override
  public DdlBuilder sqlCreateView(@NotNull DdlBuilder builder, @NotNull DasTable view, @NotNull String definition) {
    return DialectUtils.getCreateViewSQL(builder, view, definition);
  }

  @Override
  public @NotNull DdlBuilder sqlDropView(@NotNull DdlBuilder builder, @NotNull DasTable view, boolean cascade) {
    // Delegates to DialectUtils.getDropViewSQL, passing null as its third argument.
    return DialectUtils.getDropViewSQL(builder, view, null);
  }

  @Override
  public @NotNull DdlBuilder sqlSelectAll(@NotNull DdlBuilder builder,
                                          @NotNull DasTable dasTable,
                                          @Nullable DasDataSource source,
                                          final @Nullable BiConsumer<String, DdlBuilder> whereAppender,
                                          final @Nullable Consumer<DdlBuilder> orderAppender,
                                          boolean includeRowId,
                                          int limit) {
    // An empty column list makes appendColumns emit t.*, which selects every column.
    return sqlSelectColumns(builder, dasTable, source, whereAppender, orderAppender, ContainerUtil.emptyList(), includeRowId, limit);
  }

  @Override
  public @NotNull DdlBuilder sqlSelectColumns(@NotNull DdlBuilder builder,
                                              @NotNull DasTable dasTable,
                                              @Nullable DasDataSource source,
                                              final @Nullable BiConsumer<String, DdlBuilder> whereAppender,
                                              final @Nullable Consumer<DdlBuilder> orderAppender,
                                              @NotNull List<DasColumn> columns,
                                              boolean includeRowId,
                                              int limit) {
    // Each LimitPlace.appendLimit call emits text only when its constant equals the dialect's
    // place, so of the calls below only those at the matching positions write anything. With BOTH,
    // rowNumLimit opens a wrapping subquery on the still-empty builder and closes it after the
    // ORDER BY part.
    LimitPlace place = getPlaceForLimit(source);
    boolean unlimited = DbImplUtil.isPageSizeUnlimited(limit);
    // Runs before SELECT so a BOTH dialect can emit a prefix such as the opening of a wrapping
    // subquery.
    if (!unlimited) LimitPlace.BOTH.appendLimit(builder, this, place, source, limit);
    builder.keyword("SELECT").space();
    // BEGIN dialects put their limit right after SELECT, in the style of the top helper below.
    if (!unlimited) LimitPlace.BEGIN.appendLimit(builder, this, place, source, limit);
    appendColumns(builder, columns);
    // Row ids are added only when the caller asks and the dialect reports them for this source;
    // the base hasRowId is false.
    if (hasRowId(source) && includeRowId) appendRowId(builder, source);
    appendFromTable(builder, dasTable);
    // The where appender receives the alias "t", which must match the alias written by
    // appendFromTable and used in the column list.
    if (whereAppender != null) whereAppender.accept("t", builder);
    if (orderAppender != null) orderAppender.consume(builder);
    // BOTH is called again at the end to close what its first call opened, and END places a
    // trailing clause such as LIMIT n.
    if (!unlimited) {
      LimitPlace.BOTH.appendLimit(builder, this, place, source, limit);
      LimitPlace.END.appendLimit(builder, this, place, source, limit);
    }
    return builder;
  }

  /**
   * Always aliases the table as t; appendColumns and the where appender depend on that alias.
   */
  protected void appendFromTable(DdlBuilder builder, DasTable dasTable) {
    builder.space().keyword("FROM").space().qualifiedRef(dasTable).space().alias("t");
  }

  protected void appendColumns(DdlBuilder builder, List<DasColumn> columns) {
    if (columns.isEmpty()) builder.alias("t").symbol(".").symbol("*");
    else {
      DialectUtils.appendColumnList("t", builder, columns);
    }
  }

  @Override
  public boolean supportsSystemViewDefinition() {
    return supportsViewDefinition();
  }

  @Override
  public @NotNull DdlBuilder sqlDropProcedure(@NotNull DdlBuilder builder, @NotNull DasRoutine procedure) {
    return DialectUtils.sqlDropProcedure(builder, procedure, false);
  }

  @Override
  public @NotNull DdlBuilder sqlInsertInto(@NotNull DdlBuilder builder,
                                           @NotNull DasTable table,
                                           @NotNull List<String> columns,
                                           @NotNull List<Consumer<DdlBuilder>> values) {
    builder.keyword("INSERT").space().keyword("INTO").space().qualifiedRef(table);
    if (!columns.isEmpty()) {
      builder.space().symbol("(");
      DialectUtils.appendStringList(builder, columns);
      builder.symbol(")");
    }
    // With no values and support for it, INSERT INTO x DEFAULT VALUES is produced. Otherwise a
    // VALUES list follows, which is written as "VALUES ()" when values is empty.
    if (values.isEmpty() && supportsInsertDefaultValues()) {
      builder.space().keyword("DEFAULT").space().keyword("VALUES");
    }
    else {
      builder.space().keyword("VALUES").space().symbol("(");
      DialectUtils.appendCommaSeparated(builder, values);
      builder.symbol(")");
    }
    return builder;
  }

  @Override
  public boolean supportsInsertDefaultValues() {
    return false;
  }

  @Override
  public boolean supportsInsertDefaultIntoAutoVal() {
    return false;
  }

  @Override
  public @NotNull String getTypeName(@NotNull DataType dataType) {
    // A jdbcType of 0 means no JDBC type is known, so the native specification text is returned
    // unchanged.
    if (dataType.jdbcType == 0) {
      return dataType.getSpecification();
    }
    int jdbcType = dataType.jdbcType;
    int length = dataType.getLength();
    int precision = dataType.getPrecision();
    int scale = dataType.getScale();

    // For OTHER, the JDBC type is looked up again from the native type name through the type
    // helper before naming it.
    if (jdbcType == Types.OTHER) {
      jdbcType = getJavaTypeForNativeType(dataType.getSpecification());
    }
    String typeName = myTypeHelper.getTypeName(jdbcType, length, precision, scale);
    // When the type helper has no name for this combination, the JDBC-based name from JdbcUtil is
    // used instead.
    return typeName != null ? typeName : JdbcUtil.getJdbcTypeName(dataType);
  }

  public @NotNull TypeHelper getTypeHelper() {
    return myTypeHelper;
  }

  public @NotNull String getTypeWithSubstitution(@NotNull String name, int length, int precision, int scale) {
    return myTypeHelper.getTypeWithSubstitution(name, length, precision, scale);
  }

  @Override
  public int getJavaTypeForNativeType(@NotNull String nativeColumnTypeName) {
    return myTypeHelper.findJdbcType(nativeColumnTypeName);
  }

  /**
   * The unsupported defaults below pair with fallbacks: loaders return an empty string, map or
   * list, or null, and the sql...Definition methods throw UnsupportedOperationException.
   * Subclasses that enable a feature override both.
   */
  @Override
  public boolean supportsTableDefinition() {
    return false;
  }

  @Override
  public @NotNull Pair<String, DbImplUtil.ConcatenationProps> sqlTableDefinition(@NotNull DasObject element) {
    throw new UnsupportedOperationException(DatabaseMessages.message("ddl.error.table.definition", getDisplayName()));
  }

  @Override
  public @NotNull String tryToLoadTableDefinition(@NotNull DasTable table, @NotNull DatabaseConnection connection) throws Exception {
    return "";
  }

  @Override
  public boolean supportsTableInfo() {
    return false;
  }

  @Override
  public @NotNull Map<String, Object> tryToLoadTableInfo(@NotNull DbTable element, @NotNull DatabaseConnection connection) throws Exception {
    return Collections.emptyMap();
  }

  @Override
  public boolean supportsSearchPath() {
    return false;
  }

  /**
   * Search paths in this base dialect are made of schemas, although supportsSearchPath is false
   * here.
   */
  @Override
  public ObjectKind getSearchPathObjectKind() {
    return ObjectKind.SCHEMA;
  }

  @Override
  public SearchPath tryToLoadSearchPath(@NotNull DasDataSource system,
                                        @NotNull DatabaseConnection connection) throws SQLException {
    return null;
  }

  @Override
  public String sqlSetSearchPath(@NotNull SearchPath path) {
    return null;
  }

  public boolean supportsInsertInto() {
    return true;
  }

  /**
   * Both quotes default to the standard SQL double quote; quoteIdentifier, unquoteIdentifier and
   * isQuotedIdentifier read these methods on every call.
   */
  @Override
  public char closeQuote() {
    return '"';
  }

  @Override
  public char openQuote() {
    return '"';
  }

  @Override
  public @NotNull String getNameForKind(@NotNull ObjectKind kind) {
    // ROOT is shown as DATA SOURCE; every other kind uses its enum constant name, such as SCHEMA.
    return kind == ObjectKind.ROOT ? "DATA SOURCE" : kind.name();
  }

  @Override
  public String getBinaryLiteralString(@NotNull byte[] binaryData) {
    // Wraps the hex text from DialectUtils.toHexString in single quotes, giving a quoted string
    // literal of the data.
    return "'" + DialectUtils.toHexString(binaryData) + "'";
  }

  @Override
  public @NotNull String tryToLoadProcedureDefinition(@NotNull DasRoutine proc, @NotNull DatabaseConnection connection) throws Exception {
    return "";
  }

  @Override
  public @NotNull Pair<String, DbImplUtil.ConcatenationProps> sqlPackageBodyDefinition(@NotNull DasObject element) {
    throw new UnsupportedOperationException("Package body definition is not supported");
  }

  @Override
  public boolean supportsPackageDefinition() {
    return false;
  }

  @Override
  public @NotNull Pair<String, DbImplUtil.ConcatenationProps> sqlPackageDefinition(@NotNull DasObject element) {
    throw new UnsupportedOperationException("Package definition is not supported");
  }

  @Override
  public boolean supportsSequenceDefinition() {
    return false;
  }

  @Override
  public @NotNull Pair<String, DbImplUtil.ConcatenationProps> sqlSequenceDefinition(@NotNull DasObject element) {
    throw new UnsupportedOperationException("Sequence definition is not supported");
  }

  @Override
  public @NotNull Pair<String, DbImplUtil.ConcatenationProps> sqlSynonymDefinition(@NotNull DasObject element) {
    throw new UnsupportedOperationException("Synonym definition is not supported");
  }

  @Override
  public @NotNull String tryToLoadSynonymDefinition(DasTable tableElement, DatabaseConnection connection) throws Exception {
    return "";
  }

  @Override
  public boolean supportsSynonymDefinition() {
    return false;
  }

  @Override
  public boolean supportsQualifiedAsteriskInCalls() {
    return false;
  }

  @Override
  public @NotNull DdlBuilder sqlDefinePrototype(@NotNull DdlBuilder builder,
                                                @NotNull DasRoutine routine,
                                                boolean full,
                                                boolean withTypes) {
    // Arguments with direction SELF are left out of the parameter list.
    Iterable<? extends DasArgument> parameters =
      DasUtil.getParameters(routine).filter(p -> p.getArgumentDirection() != DasArgument.Direction.SELF);
    DasArgument retVal = routine.getReturnArgument();
    builder.symbol("(");
    boolean isFirst = true;
    // A comma and space go before every parameter except the first, giving (a, b, c).
    for (DasArgument p : parameters) {
      if (isFirst) isFirst = false;
      else builder.symbol(",").space();
      sqlParameter(builder, p, full);
    }

    builder.symbol(")");
    // The return type is written only when withTypes is set: full mode gives "(a) returns int",
    // short mode gives "(a): int".
    if (retVal != null && withTypes) {
      if (full) {
        builder.space().keyword("returns").space();
      }
      else {
        builder.plain(": ");
      }
      builder.type(retVal);
    }
    return builder;
  }

  /**
   * Hook for subclasses to change how a single parameter is written; the default passes 0 and
   * false as DialectUtils.sqlParameter's extra arguments.
   */
  protected void sqlParameter(@NotNull DdlBuilder builder, DasArgument parameter, boolean full) {
    DialectUtils.sqlParameter(builder, parameter, full, 0, false);
  }

  @Override
  public boolean supportsAutoIncrement() {
    return false;
  }

  @Override
  public boolean supportsAlterAutoIncrement() {
    // Follows supportsAutoIncrement unless overridden, so enabling auto-increment also enables
    // altering it.
    return supportsAutoIncrement();
  }

  @Override
  public boolean supportsLoadDatabaseList() {
    return false;
  }

  @Override
  public boolean supportsNotNullColumns() {
    return true;
  }

  @Override
  public boolean supportsDefaults() {
    return true;
  }

  @Override
  public boolean supportsUniqueIndices() {
    return true;
  }

  @Override
  public boolean supportsIndexColumnOrdering() {
    return true;
  }

  @Override
  public @NotNull List<String> tryToLoadDatabaseList(@NotNull DatabaseConnection connection) throws Exception {
    return Collections.emptyList();
  }

  @Override
  public boolean hasRowId(@Nullable DasDataSource source) {
    return false;
  }

  /**
   * END by default, so only the call made after the ORDER BY part emits the limit.
   */
  protected @NotNull LimitPlace getPlaceForLimit(@Nullable DasDataSource source) {
    return LimitPlace.END;
  }

  /**
   * Overridden by dialects whose limit syntax is not a trailing LIMIT n; sqlSelectColumns reaches
   * it only through LimitPlace.appendLimit.
   */
  protected @NotNull DdlBuilder appendLimit(@NotNull DdlBuilder builder, @Nullable DasDataSource source, int limit) {
    return builder.newLine().keyword("LIMIT").space().literal(String.valueOf(limit));
  }

  /**
   * No-op by default; dialects that report row ids override it to add the row id column after the
   * selected columns.
   */
  protected @NotNull DdlBuilder appendRowId(@NotNull DdlBuilder builder, @Nullable DasDataSource source) {
    return builder;
  }

  /**
   * Writes, for example, "TOP 10 " with a trailing space so the column list can follow straight
   * after SELECT.
   */
  protected static @NotNull DdlBuilder top(@NotNull DdlBuilder builder, @NotNull String topWord, int limit) {
    return builder.keyword(topWord).space().literal(String.valueOf(limit)).space();
  }

  /**
   * Writes "FETCH FIRST 10 ROWS ONLY" on a new line after the query body for a limit of 10.
   */
  protected static @NotNull DdlBuilder fetchFirst(@NotNull DdlBuilder builder, int limit) {
    return builder.newLine()
      .keywords("FETCH", "FIRST").space()
      .literal(String.valueOf(limit)).space()
      .keywords("ROWS", "ONLY");
  }

  // On an empty builder opens a wrapping subquery; otherwise closes it and filters by ROWNUM.
  protected static @NotNull DdlBuilder rowNumLimit(@NotNull DdlBuilder builder, int limit) {
    // For a limit of 10, the first call yields "SELECT * FROM (" with indentation turned on and
    // the second yields ") WHERE ROWNUM <= 10" with it turned off. The two calls must come in this
    // order on a builder that starts empty.
    return builder.isEmpty() ?
           builder.keyword("SELECT").space().symbol("*").space().keyword("FROM").space().symbol("(").indent("    ")
             .newLine() :
           builder.indent(null).newLine().symbol(")").space().keyword("WHERE").space().keyword("ROWNUM").space().symbol("<=")
             .space().literal(String.valueOf(limit));
  }

  @Override
  public @Nullable String sqlResetSearchPath() {
    return null;
  }

  /**
   * Where a dialect puts its row limit relative to SELECT: right after the keyword, after the
   * whole query, or split around it.
   */
  public enum LimitPlace {
    BEGIN,
    END,
    BOTH;

    public DdlBuilder appendLimit(@NotNull DdlBuilder builder,
                                  @NotNull AbstractDatabaseDialect dialect,
                                  @NotNull LimitPlace place,
                                  @Nullable DasDataSource source,
                                  int limit) {
      // Delegates to the dialect only when this constant is the dialect's chosen place; otherwise
      // the builder is returned untouched.
      return place == this ? dialect.appendLimit(builder, source, limit) : builder;
    }
  }
}
