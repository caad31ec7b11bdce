/*
 * Adapts the shared dialect base to MySQL-family servers: backtick quoting, lower-case casing, a
 * stricter plain-identifier check, type-name rendering, and the SQL used to read view, routine and
 * table definitions from information_schema or SHOW statements. Several loaders run a query on a
 * live connection and turn its result into text, a map or a list. The private getDB helper picks
 * the schema, or the catalog when the schema is absent or unnamed. The definition queries, table
 * status, qualified identifiers and getDBName all go through it. The class is abstract, so only
 * subclasses are instantiated.
 */
package com.intellij.database.dialects.mysqlbase;

import com.intellij.database.DatabaseMessages;
import com.intellij.database.Dbms;
import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.dataSource.connection.statements.SmartStatements;
import com.intellij.database.dataSource.connection.statements.StandardExecutionMode;
import com.intellij.database.dataSource.connection.statements.StandardResultsProcessors;
import com.intellij.database.dialects.DatabaseDialect;
import com.intellij.database.dialects.DialectUtils;
import com.intellij.database.dialects.base.AbstractDatabaseDialect;
import com.intellij.database.dialects.base.TypeHelper;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.DasForeignKey;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.DasTable;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.psi.DbTable;
import com.intellij.database.util.Case;
import com.intellij.database.util.Casing;
import com.intellij.database.util.DasUtil;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.util.DdlBuilder;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.SearchPath;
import com.intellij.database.view.editors.DatabaseEditorCapabilities;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;

import java.sql.SQLException;
import java.sql.Types;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class MysqlBaseDialect extends AbstractDatabaseDialect implements DatabaseDialect {
  /**
   * Every subclass gets the MySQL type helper and a lower-case Casing for both arguments, because
   * this constructor takes no parameters to pass on.
   */
  public MysqlBaseDialect() {
    super(new TypeHelper.MySQLTypeHelper(), Casing.create(Case.LOWER, Case.LOWER));
  }

  /**
   * Opening and closing quotes are the same backtick, so a quoted name looks like `order`.
   */
  @Override
  public char closeQuote() {
    return '`';
  }

  @Override
  public char openQuote() {
    return '`';
  }

  @Override
  public @NotNull String getNameForKind(@NotNull ObjectKind kind) {
    // Only scheduled events get a custom keyword, so their DDL says EVENT; every other kind keeps
    // the base name.
    return kind == ObjectKind.SCHEDULED_EVENT ? "EVENT" : super.getNameForKind(kind);
  }

  @Override
  public boolean isValidPlainIdentifier(@NotNull String identifier) {
    // The first character must be a letter, so "1abc" and "_x" are rejected here and end up
    // quoted; Character.isLetter also accepts non-ASCII letters.
    if (identifier.isEmpty() || !Character.isLetter(identifier.charAt(0))) {
      return false;
    }
    // Index 0 is checked again, harmlessly; only letters, digits, '_' and '$' pass, so "a$b"
    // continues while "a-b" returns false.
    for (int len = identifier.length(), i = 0; i < len; i++) {
      char ch = identifier.charAt(i);
      // '#' is never accepted, because the server reads it as the start of a comment, so "a#b" is quoted.
      boolean valid = Character.isLetterOrDigit(ch) || ch == '_' || ch == '$';
      if (!valid) return false;
    }
    // Passing the loop is necessary but not sufficient: the base check still has the final say.
    return super.isValidPlainIdentifier(identifier);
  }

  @Override
  public DdlBuilder sqlCreateView(@NotNull DdlBuilder builder,
                                  @NotNull DasTable view,
                                  @NotNull String definition) {
    // OR REPLACE overwrites a view of the same name instead of failing, and the definition text is
    // appended verbatim after AS.
    builder.keywords("CREATE", "OR", "REPLACE", "VIEW").space();
    builder.qualifiedRef(view).space();
    builder.keyword("AS").space();
    builder.plain(definition);
    return builder;
  }

  @Override
  public @NotNull DdlBuilder sqlDropView(@NotNull DdlBuilder builder,
                                         @NotNull DasTable view,
                                         boolean cascade) {
    return DialectUtils.getDropViewSQL(builder, view, cascade);
  }

  @Override
  public Pair<String, DbImplUtil.ConcatenationProps> sqlViewDefinition(@NotNull DasObject element) {
    // Both the view name and the database name are escaped and compared as string literals; the
    // database comes from getDBName, so a view under an unnamed schema is looked up by its catalog
    // name.
    return Pair.create("SELECT view_definition FROM information_schema.views WHERE table_name = '" + DbImplUtil.escapeStr(element.getName()) + "'" +
                       " AND table_schema = '" + DbImplUtil.escapeStr(getDBName(element)) + "'",
                       DbImplUtil.ConcatenationProps.NO_CONCAT);
  }

  @Override
  public boolean supportsProcedureDefinition() {
    return true;
  }

  @Override
  public @NotNull Pair<String, DbImplUtil.ConcatenationProps> sqlProcedureDefinition(@NotNull DasRoutine element) {
    // Mirrors the view query, matching routine_name and routine_schema in
    // information_schema.routines.
    return Pair.create("SELECT routine_definition FROM information_schema.routines WHERE routine_name = '" + DbImplUtil.escapeStr(element.getName()) + "'" +
                       " AND routine_schema = '" + DbImplUtil.escapeStr(getDBName(element)) + "'", DbImplUtil.ConcatenationProps.NO_CONCAT);
  }

  @Override
  public @NotNull String tryToLoadProcedureDefinition(@NotNull DasRoutine procedure,
                                                      @NotNull DatabaseConnection connection) throws Exception {
    // The routine kind's enum constant name is used verbatim as the object keyword after SHOW
    // CREATE, and the reference is fully qualified.
    String queryType = procedure.getRoutineKind().name();
    String query = new DdlBuilder().withDialect(this).qualifyReferences(true)
      .keywords("SHOW", "CREATE", queryType).space()
      .qualifiedRef(procedure).getStatement();
    String result = SmartStatements.poweredBy(connection).simple().noisy()
      .execute(query, StandardExecutionMode.QUERY, StandardResultsProcessors.throwableResultsTransformer(resultSet -> {
        // An empty result yields a SQL comment line rather than an exception, so callers always
        // get a non-null string.
        if (!resultSet.next()) {
          return "-- failed to load definition";
        }
        else {
          // the third column of SHOW CREATE holds the routine's DDL
          DdlBuilder builder = new DdlBuilder().withDialect(this).qualifyReferences(true).splitStatements(true);
          // The drop statement is placed first and the server's CREATE text second, so the
          // concatenated script replaces an existing routine when run.
          sqlDropProcedure(builder, procedure).newStatement().plain(resultSet.getString(3));
          return DialectUtils.sqlConcat(builder.getStatements());
        }
      }, ""));
    return result;
  }

  @Override
  public boolean supportsViewDefinition() {
    return true;
  }

  @Override
  public boolean supportsAlterColumnDefault() {
    return true;
  }

  @Override
  public boolean supportsAlterColumnNull() {
    return true;
  }

  @Override
  public boolean supportsAlterColumnType() {
    return true;
  }

  @Override
  public boolean supportsSystemViewDefinition() {
    return false;
  }

  @Override
  public @NotNull DdlBuilder sqlDropProcedure(@NotNull DdlBuilder builder, @NotNull DasRoutine procedure) {
    return DialectUtils.sqlDropProcedure(builder, procedure, true);
  }

  @Override
  public @NotNull DatabaseEditorCapabilities.ValuesCapability<DasForeignKey.Deferrability> getSupportedFkDeferrable() {
    return DatabaseEditorCapabilities.ValuesCapability.unsupported(DasForeignKey.Deferrability.class);
  }

  @Override
  public @NotNull String getTypeName(@NotNull DataType dataType) {
    // A JDBC type of 0 returns the stored specification as written and skips all mapping below.
    if (dataType.jdbcType == 0) return dataType.getSpecification();

    String typeName = dataType.typeName;
    int jdbcType = dataType.jdbcType;
    int len = dataType.getPrecision();
    int scale = dataType.getScale();

    // Each special case needs the exact driver name, JDBC type, precision and a scale of 0; for
    // example DOUBLE with precision 22 returns the bare "double" instead of the base rendering.
    if ("DOUBLE".equals(typeName) && jdbcType == Types.DOUBLE && len == 22 && scale == 0) {
      return "double";
    }

    if ("MEDIUMINT".equals(typeName) && jdbcType == Types.INTEGER && len == 7 && scale == 0) {
      return "mediumint";
    }
    // MEDIUMINT and MEDIUMINT UNSIGNED share JDBC INTEGER and precision 7, so only the type name
    // tells them apart.
    if ("MEDIUMINT UNSIGNED".equals(typeName) && jdbcType == Types.INTEGER && len == 7 && scale == 0) {
      return "mediumint unsigned";
    }

    if ("MEDIUMBLOB".equals(typeName) && jdbcType == Types.LONGVARBINARY && len == 16777215 && scale == 0) {
      return "mediumblob";
    }

    if ("TINYBLOB".equals(typeName) && jdbcType == Types.BINARY && len == 255 && scale == 0) {
      return "tinyblob";
    }

    if ("DATETIME".equals(typeName) && jdbcType == Types.TIMESTAMP && len == 19 && scale == 0) {
      return "datetime";
    }

    // Fallback path: if the driver name ends in "unsigned" in any case and the base result does
    // not, the suffix is added once, so "INT UNSIGNED" rendered as "int" becomes "int unsigned".
    String result = super.getTypeName(dataType);
    if (StringUtil.endsWithIgnoreCase(typeName, "unsigned")) {
      if (!StringUtil.endsWithIgnoreCase(result, "unsigned")) {
        result += " unsigned";
      }
    }
    return result;
  }

  @Override
  public @NotNull DdlBuilder sqlDropSequence(@NotNull DdlBuilder builder, @NotNull DasObject sequence, boolean cascade) {
    // Sequences have no drop DDL in this dialect; any call throws with a message naming the
    // dialect.
    throw new UnsupportedOperationException(DatabaseMessages.message("ddl.error.drop.sequence", getDisplayName()));
  }

  @Override
  public boolean supportsTableDefinition() {
    return true;
  }

  @Override
  public @NotNull Pair<String, DbImplUtil.ConcatenationProps> sqlTableDefinition(@NotNull DasObject element) {
    DdlBuilder builder = new DdlBuilder().withDialect(this).qualifyReferences(true);
    // The table name is quoted and qualified by the builder; tryToLoadTableDefinition reads column
    // 2 of this statement's result.
    return Pair.create("SHOW CREATE TABLE " + builder.qualifiedRef(element).getStatement(), DbImplUtil.ConcatenationProps.NO_CONCAT);
  }

  @Override
  public boolean supportsTableInfo() {
    return true;
  }

  @Override
  public @NotNull Map<String, Object> tryToLoadTableInfo(@NotNull DbTable element, @NotNull DatabaseConnection connection)
    throws Exception {
    // SHOW TABLE STATUS columns are copied into the map under the keys rows, engine, collation and
    // created; the database name is wrapped in backticks and the escaped table name is the LIKE
    // pattern.
    Map<String, Object> result =
      DbImplUtil.resultRowAsMap(connection,
                                String.format("show table status from `%s` like '%s'",
                                              getDBName(element),
                                              DbImplUtil.escapeStr(element.getName())),
                                "TABLE_ROWS", "rows",
                                "ENGINE", "engine",
                                "TABLE_COLLATION", "collation",
                                "CREATE_TIME", "created"
      );
    return result;
  }

  @Override
  public @NotNull String tryToLoadTableDefinition(@NotNull DasTable table, @NotNull DatabaseConnection connection) throws Exception {
    Dbms dbms = connection.getDbms();
    Pair<String, DbImplUtil.ConcatenationProps> pair = sqlTableDefinition(table);
    // Column 2 is requested because SHOW CREATE TABLE returns the table name in column 1 and the
    // CREATE statement in column 2.
    return DbImplUtil.concatStringResults(connection, dbms, pair.first, 2, pair.second);
  }

  @Override
  public SearchPath tryToLoadSearchPath(@NotNull DasDataSource system, @NotNull DatabaseConnection connection)
    throws SQLException {
    Dbms dbms = connection.getDbms();
    // database() gives the current default database, which is empty or null when none has been
    // selected.
    String result = DbImplUtil.concatStringResults(connection, dbms,
                                                   "select database()", 1,
                                                   DbImplUtil.ConcatenationProps.NO_CONCAT);

    // With no default database the result is null rather than a path holding an empty schema name.
    return StringUtil.isEmpty(result) ? null : SearchPath.of(ObjectPath.create(result, ObjectKind.SCHEMA));
  }

  @Override
  public String sqlSetSearchPath(@NotNull SearchPath path) {
    ObjectPath root = path.getCurrent();
    // Only a schema can be made current with USE; any other kind returns null, meaning no
    // statement.
    if (root.kind != ObjectKind.SCHEMA) return null;
    return String.format("use %s", quoteIdentifier(root.getDisplayName(), false, false));
  }

  @Override
  public boolean supportsAutoIncrement() {
    return true;
  }

  @Override
  public boolean supportsEmptyTables() {
    return false;
  }

  @Override
  public boolean supportsInsertInto() {
    return true;
  }

  @NotNull
  private static String getDBName(@NotNull DasObject qualifier) {
    // Resolves to the name of the schema, or of the catalog when the schema has no usable name.
    return DasUtil.getName(getDB(qualifier));
  }

  @Nullable
  private static DasObject getDB(@NotNull DasObject qualifier) {
    DasObject schema = DasUtil.getSchemaObject(qualifier);
    // For example, a table whose schema object has an empty name but whose catalog is "shop"
    // resolves to the "shop" catalog.
    return schema == null || StringUtil.isEmpty(schema.getName()) ? DasUtil.getCatalogObject(qualifier) : schema;
  }

  @Override
  public @NotNull DdlBuilder qualifiedIdentifier(DdlBuilder builder,
                                                 @NotNull String identifier,
                                                 @Nullable DasObject object,
                                                 @NotNull DasObject qualifier) {
    DasObject db = getDB(qualifier);
    // Only the database object and its name are supplied as qualifier; the remaining four
    // qualifier arguments are null.
    return builder.qualifiedRef(object, identifier, db, DasUtil.getName(db), null, null, null, null);
  }

  @Override
  public @NotNull String getBinaryLiteralString(byte @NotNull [] binaryData) {
    // Produces MySQL hex-literal syntax: "0x" followed by the hex digits of the bytes, in order.
    return "0x" + DialectUtils.toHexString(binaryData);
  }

  @Override
  public boolean supportsCommonTableExpression() {
    return true;
  }

  @Override
  public boolean supportsLoadDatabaseList() {
    return true;
  }

  @Override
  public @NotNull List<String> tryToLoadDatabaseList(@NotNull DatabaseConnection connection) throws SQLException {
    // SHOW DATABASES returns one row per database, and each row is turned into one string in the
    // returned list.
    return DbImplUtil.executeAndGetResult(connection, "SHOW DATABASES", DbImplUtil.RS_AS_STRING_LIST);
  }
}
