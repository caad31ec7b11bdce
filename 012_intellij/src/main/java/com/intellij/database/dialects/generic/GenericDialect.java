/*
 * Fallback dialect that reports Dbms.UNKNOWN, uses mixed casing on both sides, and refuses view,
 * sequence and routine DDL with UnsupportedOperationException, whose localized message names
 * "Generic SQL". Where a supports flag exists, such as supportsViewDefinition or
 * supportsProcedureDefinition, it returns false. The search path is read from the JDBC
 * connection's catalog and schema. Row limiting is split between getPlaceForLimit and appendLimit,
 * which classify the data source's Dbms through the same two shared sets and so must be changed
 * together.
 */
package com.intellij.database.dialects.generic;

import com.intellij.database.DatabaseMessages;
import com.intellij.database.Dbms;
import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.dialects.base.AbstractDatabaseDialect;
import com.intellij.database.dialects.base.TypeHelper;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.DasTable;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.util.Case;
import com.intellij.database.util.Casing;
import com.intellij.database.util.DasUtil;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.util.DdlBuilder;
import com.intellij.database.util.JdbcUtil;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.SearchPath;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.containers.ContainerUtil;

import java.sql.SQLException;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GenericDialect extends AbstractDatabaseDialect {
  /**
   * Shared instance; the class holds no per-instance state of its own.
   */
  public static final GenericDialect INSTANCE = new GenericDialect();
  /**
   * Databases that take the base class's limit clause at the end of the query.
   */
  public static final Set<Dbms> DEFAULT_LIMIT_DBS = ContainerUtil.newLinkedHashSet(Dbms.PRESTO, Dbms.INFORMIX, Dbms.IMPALA, Dbms.NETEZZA, Dbms.PHOENIX, Dbms.HIVE, Dbms.SNOWFLAKE);
  /**
   * Databases that take a TOP n clause, written by top(...), which getPlaceForLimit places at the
   * beginning.
   */
  public static final Set<Dbms> TOP_LIMIT_DBS = ContainerUtil.newLinkedHashSet(Dbms.TERADATA, Dbms.OPENEDGE, Dbms.FRONTBASE);

  public GenericDialect() {
    // The anonymous type helper returns null for every JDBC code, size and scale.
    super(new TypeHelper() {
      @Override
      public String getTypeName(int jdbcType, int precision, int scale, int radix) {
        return null;
      }
    }, Casing.create(Case.MIXED, Case.MIXED));
  }

  @Override
  @NotNull
  public Dbms getDbms() {
    return Dbms.UNKNOWN;
  }

  @Override
  public @NotNull String getTypeName(@NotNull DataType dataType) {
    // A JDBC code of 0 falls back to the type's own specification text; any other code is named
    // through JdbcUtil.
    return dataType.jdbcType == 0 ? dataType.getSpecification() : JdbcUtil.getJdbcTypeName(dataType);
  }

  @Override
  public ObjectKind getSearchPathObjectKind() {
    return null;
  }


  @Override
  public SearchPath tryToLoadSearchPath(@NotNull DasDataSource system, @NotNull DatabaseConnection connection) {
    try {
      String catalog = connection.getJdbcConnection().getCatalog();
      String schema = connection.getJdbcConnection().getSchema();
      if (schema == null && catalog == null) return null;
      // notNullize turns a null catalog into an empty name, so a connection reporting only schema
      // "s" still yields a database level followed by schema "s".
      ObjectPath dbPath = ObjectPath.create(StringUtil.notNullize(catalog), ObjectKind.DATABASE);
      // Example: catalog "db" with no schema gives a path with just the database "db".
      if (schema == null)  return SearchPath.of(dbPath);
      return SearchPath.of(dbPath.append(schema, ObjectKind.SCHEMA));
    }
    catch (SQLException | RuntimeException ignored) {
    }
    // Reached only when the driver throws an SQLException or RuntimeException, which is swallowed
    // so no search path is set.
    return null;
  }

  @Override
  public boolean isValidPlainIdentifier(@NotNull String identifier) {
    // The "_" check runs before the base rule: "_id" fails here, while "id" goes on to the base
    // check.
    return !identifier.startsWith("_") && super.isValidPlainIdentifier(identifier);
  }

  @Override
  public boolean supportsEmptyTables() {
    return false;
  }

  @Override
  public @NotNull String getDisplayName() {
    return "Generic SQL";
  }

  @Override
  public boolean supportsAlterColumnNull() {
    return false;
  }

  @Override
  public boolean supportsAlterColumnType() {
    return false;
  }

  @Override
  public boolean supportsAlterColumnDefault() {
    return false;
  }

  @Override
  public DdlBuilder sqlCreateView(@NotNull DdlBuilder builder, @NotNull DasTable view, @NotNull String definition) {
    throw new UnsupportedOperationException(DatabaseMessages.message("ddl.error.create.view", getDisplayName()));
  }

  @Override
  public @NotNull DdlBuilder sqlDropView(@NotNull DdlBuilder builder, @NotNull DasTable view, boolean ifExists) {
    throw new UnsupportedOperationException(DatabaseMessages.message("ddl.error.drop.view", getDisplayName()));
  }

  @Override
  public @NotNull DdlBuilder sqlDropSequence(@NotNull DdlBuilder builder, @NotNull DasObject sequence, boolean ifExists) {
    throw new UnsupportedOperationException(DatabaseMessages.message("ddl.error.drop.sequence", getDisplayName()));
  }

  @Override
  public boolean supportsViewDefinition() {
    return false;
  }

  @Override
  public Pair<String, DbImplUtil.ConcatenationProps> sqlViewDefinition(@NotNull DasObject element) {
    throw new UnsupportedOperationException(DatabaseMessages.message("ddl.error.view.definition", getDisplayName()));
  }

  @Override
  public boolean supportsProcedureDefinition() {
    return false;
  }

  @Override
  @NotNull
  public Pair<String, DbImplUtil.ConcatenationProps> sqlProcedureDefinition(@NotNull DasRoutine element) {
    throw new UnsupportedOperationException(DatabaseMessages.message("ddl.error.procedure.definition", getDisplayName()));
  }

  @Override
  @NotNull
  public DdlBuilder qualifiedIdentifier(DdlBuilder builder, @NotNull String identifier, @Nullable DasObject from, @NotNull DasObject qualifier) {
    // Only the qualifier's schema object and its name are passed on; the remaining qualifier
    // arguments are null.
    DasObject schema = DasUtil.getSchemaObject(qualifier);
    return builder.qualifiedRef(from, identifier, schema, DasUtil.getName(schema), null, null, null, null);
  }

  @Override
  public boolean supportsCommonTableExpression() {
    return false;
  }

  @Override
  @NotNull
  protected LimitPlace getPlaceForLimit(@Nullable DasDataSource system) {
    // A null data source gives a null dbms, which no set contains, so it ends at BEGIN.
    Dbms dbms = system != null ? system.getDbms() : null;
    // Example: Snowflake gives END, Tibero gives BOTH, and Teradata or Ingres gives BEGIN, where
    // TOP or FIRST must go.
    return DEFAULT_LIMIT_DBS.contains(dbms) || dbms == Dbms.FILEMAKER ? LimitPlace.END :
           dbms == Dbms.TIBERO ? LimitPlace.BOTH :
           LimitPlace.BEGIN;
  }

  @Override
  protected @NotNull DdlBuilder appendLimit(@NotNull DdlBuilder builder, @Nullable DasDataSource system, int rows) {
    // UNKNOWN matches no branch below, so a missing data source leaves the builder unchanged.
    Dbms dbms = system == null ? Dbms.UNKNOWN : system.getDbms();
    // Example with 10 rows: Hive takes the base limit, Teradata gets TOP 10, Ingres gets FIRST 10,
    // Tibero goes through rowNumLimit and FileMaker through fetchFirst. With the registry flag
    // off, every database is left unchanged.
    return !shouldUseLimit() ? builder :
           DEFAULT_LIMIT_DBS.contains(dbms) ? super.appendLimit(builder, system, rows) :
           TOP_LIMIT_DBS.contains(dbms) ? top(builder, "TOP", rows) :
           dbms == Dbms.INGRES ? top(builder, "FIRST", rows) :
           dbms == Dbms.TIBERO ? rowNumLimit(builder, rows) :
           dbms == Dbms.FILEMAKER ? fetchFirst(builder, rows) :
           builder;
  }

  private static boolean shouldUseLimit() {
    // The registry key defaults to true when it is not set.
    return Registry.is("database.generic_dialect.limit", true);
  }
}
