/*
 * Adapts the shared dialect machinery to Cassandra: it sets up type and casing handling, reports
 * which DDL features exist, and throws UnsupportedOperationException for view creation and
 * dropping, sequence dropping and procedure or view definitions. Object names are qualified
 * through the keyspace chosen by getDB. The current keyspace is read from the JDBC connection and
 * written back as a "use" statement. SELECT generation reuses the base builder through
 * appendColumns and appendFromTable, then appends ALLOW FILTERING when a WHERE appender is given.
 * Keyspace names are listed by querying a system table chosen by the server's version.
 */
package com.intellij.database.dialects.cassandra;

import com.intellij.database.DatabaseMessages;
import com.intellij.database.Dbms;
import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.dialects.DatabaseDialect;
import com.intellij.database.dialects.DialectUtils;
import com.intellij.database.dialects.base.AbstractDatabaseDialect;
import com.intellij.database.dialects.base.TypeHelper;
import com.intellij.database.model.DasColumn;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.DasTable;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.util.Case;
import com.intellij.database.util.Casing;
import com.intellij.database.util.DasUtil;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.util.DdlBuilder;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.SearchPath;
import com.intellij.database.util.Version;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.Consumer;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CassandraDialect extends AbstractDatabaseDialect implements DatabaseDialect {
  /**
   * Shared instance; the class keeps no per-instance state of its own, and the constructor stays
   * public.
   */
  public static final CassandraDialect INSTANCE = new CassandraDialect();

  public CassandraDialect() {
    // The base class receives the Cassandra type helper together with a casing built from
    // Case.LOWER and Case.EXACT.
    super(new TypeHelper.CassandraTypeHelper(), Casing.create(Case.LOWER, Case.EXACT));
  }

  @Override
  public @NotNull String getDisplayName() {
    return "Cassandra";
  }

  @Override
  public @NotNull Dbms getDbms() {
    return Dbms.CASSANDRA;
  }

  @Override
  public SearchPath tryToLoadSearchPath(@NotNull DasDataSource system, @NotNull DatabaseConnection connection) throws SQLException {
    // The connection's current schema becomes a one-entry search path of kind SCHEMA.
    String value = connection.getJdbcConnection().getSchema();
    // A null or empty schema yields null rather than an empty path, so callers must handle null.
    return StringUtil.isEmpty(value) ? null : SearchPath.of(ObjectPath.create(value, ObjectKind.SCHEMA));
  }

  @Override
  public boolean supportsAlterColumnNull() {
    return false;
  }

  @Override
  public boolean supportsAlterColumnType() {
    return true;
  }

  @Override
  public boolean supportsAlterColumnDefault() {
    return false;
  }

  @Override
  public boolean supportsEmptyTables() {
    return false;
  }

  @Override
  public DdlBuilder sqlCreateView(@NotNull DdlBuilder builder, @NotNull DasTable dasObject, @NotNull String text) {
    // View creation fails with a localized message naming this dialect, matching
    // supportsViewDefinition returning false.
    throw new UnsupportedOperationException(
      DatabaseMessages.message("ddl.error.create.view", getDisplayName()));
  }

  @Override
  public @NotNull DdlBuilder sqlDropView(@NotNull DdlBuilder sb, @NotNull DasTable view, boolean force) {
    throw new UnsupportedOperationException(
      DatabaseMessages.message("ddl.error.drop.view", getDisplayName()));
  }

  @Override
  public boolean supportsTableDefinition() {
    return true;
  }

  @Override
  public @NotNull DdlBuilder sqlDropSequence(@NotNull DdlBuilder out, @NotNull DasObject sequence, boolean force) {
    throw new UnsupportedOperationException(
      DatabaseMessages.message("ddl.error.drop.sequence", getDisplayName()));
  }

  @Override
  protected void appendFromTable(DdlBuilder builder, DasTable dasObject) {
    // Writes a leading space before FROM, so the preceding column list needs no trailing
    // separator.
    builder.space().keyword("FROM").space().qualifiedRef(dasObject);
  }

  @Override
  protected void appendColumns(DdlBuilder builder, List<DasColumn> columns) {
    // An empty column list falls back to *, so the projection is never blank.
    if (columns.isEmpty()) {
      builder.symbol("*");
    }
    else {
      DialectUtils.appendColumnList(null, builder, columns);
    }
  }

  @Override
  public boolean supportsViewDefinition() {
    return false;
  }

  @Override
  public @NotNull Pair<String, DbImplUtil.ConcatenationProps> sqlViewDefinition(@NotNull DasObject element) {
    // Unlike the other unsupported operations here, this one throws without a message.
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean supportsProcedureDefinition() {
    return false;
  }

  @Override
  public @NotNull Pair<String, DbImplUtil.ConcatenationProps> sqlProcedureDefinition(@NotNull DasRoutine element) {
    throw new UnsupportedOperationException(
      DatabaseMessages.message("ddl.error.procedure.definition", getDisplayName()));
  }

  @Override
  public @NotNull DdlBuilder qualifiedIdentifier(@NotNull DdlBuilder builder,
                                                 @NotNull String ref,
                                                 @Nullable DasObject anchor,
                                                 @NotNull DasObject object) {
    // The object is qualified by its keyspace, and that keyspace's name is passed as the qualifier
    // text; the four trailing qualifier slots are left null.
    DasObject db = getDB(object);
    return builder.qualifiedRef(anchor, ref, db, DasUtil.getName(db), null, null, null, null);
  }

  private static @Nullable DasObject getDB(@NotNull DasObject dasObject) {
    DasObject schemaObject = DasUtil.getSchemaObject(dasObject);
    // A schema object with a non-empty name wins; otherwise the catalog object is used, so the
    // result may be null.
    return schemaObject != null && !StringUtil.isEmpty(schemaObject.getName()) ? schemaObject : DasUtil.getCatalogObject(dasObject);
  }

  @Override
  public boolean supportsCommonTableExpression() {
    return false;
  }

  @Override
  public String sqlSetSearchPath(@NotNull SearchPath path) {
    ObjectPath current = path.getCurrent();
    // Only a SCHEMA-kind current entry produces a statement: keyspace ks gives "use ks", with the
    // name passed through quoteIdentifier. Any other kind returns null, so no switch is issued.
    return current.kind != ObjectKind.SCHEMA ? null : String.format("use %s", quoteIdentifier(current.getDisplayName(), false, false));
  }

  @Override
  public boolean supportsNotNullColumns() {
    return false;
  }

  @Override
  public boolean supportsDefaults() {
    return false;
  }

  @Override
  public boolean supportsUniqueIndices() {
    return false;
  }

  @Override
  public boolean supportsIndexColumnOrdering() {
    return false;
  }

  @Override
  public @NotNull String getNameForKind(@NotNull ObjectKind kind) {
    // Schemas are named KEYSPACE wherever this dialect names object kinds; every other kind defers
    // to the base class.
    return kind == ObjectKind.SCHEMA ? "KEYSPACE" : super.getNameForKind(kind);
  }

  @Override
  public @NotNull DdlBuilder sqlSelectColumns(@NotNull DdlBuilder builder,
                                              @NotNull DasTable dasTable,
                                              @Nullable DasDataSource system,
                                              @Nullable BiConsumer<String, DdlBuilder> appendWhereClause,
                                              @Nullable Consumer<DdlBuilder> orderByAppender,
                                              @NotNull List<DasColumn> columns,
                                              boolean appendRowId, int rows) {
    // The base builder writes the whole SELECT first, so the suffix below lands after its WHERE
    // and ORDER BY parts.
    super.sqlSelectColumns(builder, dasTable, system, appendWhereClause, orderByAppender, columns, appendRowId, rows);
    // The choice rests only on the appender being non-null, not on what it writes; Cassandra
    // rejects filtering queries on non-key columns unless ALLOW FILTERING is present.
    if (appendWhereClause != null) {
      builder.newLine().keywords("ALLOW", "FILTERING");
    }

    return builder;
  }

  @Override
  public boolean supportsLoadDatabaseList() {
    return true;
  }

  @Override
  public @NotNull List<String> tryToLoadDatabaseList(@NotNull DatabaseConnection connection)
    throws Exception {
    DatabaseMetaData metaData = connection.getMetaData();
    // Missing metadata yields an empty list instead of an error.
    if (metaData == null) return Collections.emptyList();
    Version version = Version.of(metaData.getDatabaseProductVersion());
    String sql;
    // The server version picks the table: "3.11.4" passes isOrGreater(3) and uses
    // system_schema.keyspaces, while a 2.x server reads system.schema_keyspaces.
    if (version.isOrGreater(3)) {
      sql = "select keyspace_name from system_schema.keyspaces";
    }
    else {
      sql = "select keyspace_name from system.schema_keyspaces";
    }
    // The chosen query is run on the same connection, and its keyspace_name results are returned
    // as a list of strings.
    return DbImplUtil.executeAndGetResult(connection, sql, DbImplUtil.RS_AS_STRING_LIST);
  }
}
