/*
 * Completes the DB2 dialect with a DB2 type helper and upper/exact casing. It reads catalog text
 * through `sysCat`, which picks `SYSIBM` or `SYSCAT` from the data source URL. That data source
 * comes from a `DbElement` directly, or by searching the open projects for a `BasicElement`. The
 * view and routine definition queries depend on that choice. The current schema serves as the
 * search path, and table DDL comes from calling `SYSPROC.DB2LK_GENERATE_DDL` and then reading
 * `SYSTOOLS.DB2LOOK_INFO` by the returned token.
 */
package com.intellij.database.dialects.db2;

import com.intellij.database.Dbms;
import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.dataSource.connection.Either;
import com.intellij.database.dataSource.connection.statements.CallableSmartStatement;
import com.intellij.database.dataSource.connection.statements.CallableStatementData;
import com.intellij.database.dataSource.connection.statements.SmartStatements;
import com.intellij.database.dataSource.connection.statements.StandardExecutionMode;
import com.intellij.database.dataSource.connection.statements.StandardResultsProcessors;
import com.intellij.database.dataSource.connection.statements.StatementParameters;
import com.intellij.database.dialects.DatabaseDialect;
import com.intellij.database.dialects.DialectUtils;
import com.intellij.database.dialects.base.TypeHelper;
import com.intellij.database.dialects.db2.model.Db2DefType;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.DasTable;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.properties.Db2DataTypeSubKind;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbElement;
import com.intellij.database.psi.DbPsiFacade;
import com.intellij.database.util.Case;
import com.intellij.database.util.Casing;
import com.intellij.database.util.DasUtil;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.util.DdlBuilder;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.QNameUtil;
import com.intellij.database.util.SearchPath;
import com.intellij.database.util.Version;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.sql.psi.SqlType;
import com.intellij.sql.psi.impl.SqlTableTypeBase;

import java.sql.SQLException;
import java.sql.Types;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class Db2BaseDialect extends AbstractDb2Dialect implements DatabaseDialect {
  public Db2BaseDialect() { super(new TypeHelper.DB2TypeHelper(), Casing.create(Case.UPPER, Case.EXACT)); }

  /**
   * Falls back to `SYSCAT` whenever the element type is unrecognised, no data source is found, or
   * the URL is missing.
   */
  @NotNull
  private static String sysCat(@NotNull DasObject element) {
    DbDataSource dataSource;
    if (element instanceof DbElement) {
      dataSource = ((DbElement)element).getDataSource();
    }
    else if (element instanceof BasicElement) {
      dataSource = findDataSource(element);
    }
    else {
      dataSource = null;
    }
    LocalDataSource localDataSource = dataSource == null ? null : DbImplUtil.getLocalDataSource(dataSource);
    String url = localDataSource == null ? null : localDataSource.getUrl();
    // AS/400 connections read the catalog from SYSIBM instead of SYSCAT
    boolean as400 = url != null && url.contains(":as400:"); //NON-NLS
    return as400 ? "SYSIBM" : "SYSCAT"; //NON-NLS
  }

  /**
   * Skips the default project and closed projects and returns the first data source that claims
   * the element. When several projects hold it, project enumeration order decides the result, and
   * null means no match.
   */
  private static DbDataSource findDataSource(@NotNull DasObject element) {
    for (Project project : ProjectManager.getInstance().getOpenProjects()) {
      if (!project.isDefault() && project.isOpen()) {
        DbDataSource dataSource = DbPsiFacade.getInstance(project).findDataSource(element);
        if (dataSource != null) return dataSource;
      }
    }
    return null;
  }

  @Override
  public SearchPath tryToLoadSearchPath(@NotNull DasDataSource dataSource, @NotNull DatabaseConnection connection) throws SQLException {
    Dbms dbms = connection.getDbms();
    String schema = DbImplUtil.concatStringResults(connection, dbms,
                                                   "values (current_schema)", 1, DbImplUtil.ConcatenationProps.LINES);
    // A null or empty result from `values (current_schema)` yields a null search path instead of a
    // path with an empty schema name.
    return StringUtil.isEmpty(schema) ? null : SearchPath.of(ObjectPath.create(schema, ObjectKind.SCHEMA));
  }

  @Override
  public String sqlSetSearchPath(@NotNull SearchPath path) {
    ObjectPath schema = path.getCurrent();
    // Only a schema can be set on DB2 here. Any other kind of current path element returns null,
    // and the schema name is inserted without quoting.
    if (schema.kind != ObjectKind.SCHEMA) return null;
    return String.format("set schema %s", schema.getName());
  }

  @NotNull
  @Override
  public String getNameForKind(@NotNull ObjectKind kind) {
    // DB2 calls packages modules, so DDL and UI text use `MODULE` for that kind.
    return kind == ObjectKind.PACKAGE ? "MODULE" : super.getNameForKind(kind);
  }

  @NotNull
  public DdlBuilder generated(@NotNull DdlBuilder builder) {
    // Appends an identity clause equivalent to `GENERATED ALWAYS AS IDENTITY(START WITH 1
    // INCREMENT BY 1)`, with both start and increment fixed at 1.
    return builder.space().keywords("GENERATED", "ALWAYS", "AS", "IDENTITY").plain("(")
      .keywords("START", "WITH").space().literal("1").space().keywords("INCREMENT", "BY").space().literal("1").plain(")");
  }

  @Override
  public boolean supportsAlterColumnType() {
    return true;
  }

  @Override
  public boolean supportsAlterColumnDefault() {
    return true;
  }

  @NotNull
  @Override
  public DdlBuilder sqlDropSequence(@NotNull DdlBuilder builder, @NotNull DasObject sequence, boolean ifExists) {
    // `ifExists` is not passed on; `false` is always handed to the shared drop helper, so no `IF
    // EXISTS` form is requested.
    return DialectUtils.getDropSequenceSQL(builder, sequence, false);
  }

  @Override
  public Pair<String, DbImplUtil.ConcatenationProps> sqlViewDefinition(@NotNull DasObject element) {
    String viewDefSql;
    String catalogue = sysCat(element);
    // For `SYSIBM` catalogs the view text comes from `QSYS2.SYSVIEWS`, and the `CREATE VIEW`
    // header is assembled inside the query. Otherwise `TEXT` from the chosen catalog's `VIEWS`
    // table already holds the full statement. The name is upper-cased with `Locale.ENGLISH`, so a
    // default locale such as Turkish cannot turn "i" into a dotted capital and miss the match.
    if (catalogue.equals("SYSIBM")) { //NON-NLS
      viewDefSql = "SELECT 'CREATE VIEW ' || TABLE_NAME || ' AS ' || VIEW_DEFINITION"
              + " FROM QSYS2.SYSVIEWS WHERE TABLE_SCHEMA = '" + DbImplUtil.escapeStr(DasUtil.getSchema(element)) + "' AND UPPER(TABLE_NAME) = '" + DbImplUtil.escapeStr(element.getName().toUpperCase(Locale.ENGLISH)) + "'";
    } else {
      viewDefSql = "SELECT TEXT FROM " + catalogue + ".VIEWS WHERE VIEWSCHEMA = '" + DbImplUtil.escapeStr(DasUtil.getSchema(element)) + "' AND UPPER(VIEWNAME) = '" + DbImplUtil.escapeStr(element.getName().toUpperCase(Locale.ENGLISH)) + "'";
    }
    // The query yields one value that is used as is, so no concatenation of rows is requested.
    return Pair.create(viewDefSql, DbImplUtil.ConcatenationProps.NO_CONCAT);
  }

  @Override
  public boolean supportsProcedureDefinition() {
    return true;
  }

  @NotNull
  @Override
  public Pair<String, DbImplUtil.ConcatenationProps> sqlProcedureDefinition(@NotNull DasRoutine element) {
    StringBuilder createViewSql = new StringBuilder();
    DasRoutine.Kind type = element.getRoutineKind();

    createViewSql.append("SELECT TEXT FROM ")
      .append(sysCat(element)).append(".ROUTINES WHERE ROUTINESCHEMA='");
    createViewSql.append(DbImplUtil.escapeStr(DasUtil.getSchema(element)));
    createViewSql.append("' AND UPPER(");
    createViewSql.append("ROUTINENAME) = '");
    createViewSql.append(DbImplUtil.escapeStr(element.getName().toUpperCase(Locale.ENGLISH)));
    createViewSql.append("' AND ROUTINETYPE = '");
    // Only `FUNCTION` maps to `F`; every other routine kind, including unknown ones, is looked up
    // as a procedure `P`.
    createViewSql.append(type == DasRoutine.Kind.FUNCTION ? "F" : "P");
    createViewSql.append("'");

    return Pair.create(createViewSql.toString(), DbImplUtil.ConcatenationProps.NO_CONCAT);
  }

  @Override
  public boolean supportsAutoIncrement() {
    return true;
  }

  @Override
  public boolean supportsCommonTableExpression() {
    return true;
  }

  @Override
  public boolean supportsInsertDefaultIntoAutoVal() {
    return true;
  }

  @Nullable
  @Override
  public SqlType getSqlType(@Nullable PsiElement element, @NotNull DbElement resolved) {
    Object delegate = resolved.getDelegate();
    // Only user-defined DB2 types produce a SQL type here, and the `ROW` subkind is passed as a
    // flag to the object-type factory. Any other delegate gives null.
    if (delegate instanceof Db2DefType) {
      Db2DataTypeSubKind subKind = ((Db2DefType)delegate).getSubKind();
      return SqlTableTypeBase.createObjectTypeType(resolved, element, subKind == Db2DataTypeSubKind.ROW);
    }
    return null;
  }

  @Override
  public boolean supportsTableDefinition() {
    return true;
  }

  @NotNull
  @Override
  public String tryToLoadTableDefinition(@NotNull DasTable table, @NotNull DatabaseConnection connection) throws Exception {
    StatementParameters params = new StatementParameters();
    CallableSmartStatement statement = SmartStatements.poweredBy(connection).call();
    // Parameter 1 is the table's qualified name, appended by the SQL to the db2look options (`-td
    // ;` sets `;` as the statement delimiter). Parameter 2 is registered as an `INTEGER` output.
    CallableStatementData data = params
      .text(QNameUtil.getQualifiedName(table))
      .parameter(2, Types.INTEGER)
      .asCallData("CALL SYSPROC.DB2LK_GENERATE_DDL('-e -td ; -t ' || ?, ?)");
    // the second parameter returns the token under which the generated DDL is stored
    Either<Integer> output = statement.execute(data, StandardExecutionMode.UPDATE, StandardResultsProcessors.parameterRetriever(2));
    Dbms dbms = connection.getDbms();
    // When the call fails (left side), a fixed message is returned in place of DDL. Otherwise the
    // token selects the stored statements, and the trailing `;` delimiter is trimmed.
    String result = output.isLeft() ? "Failed to load table definition" :
                    StringUtil.trimEnd(DbImplUtil.concatStringResults(connection, dbms, "SELECT SQL_STMT FROM SYSTOOLS.DB2LOOK_INFO" +
                                                                    " WHERE OP_TOKEN = " + output.tryGet(), 1, DbImplUtil.ConcatenationProps.NO_CONCAT),
                                   ";"); // NON-NLS
    return result;
  }

  @Override
  public boolean isValidPlainIdentifier(@NotNull String id) {
    // `id` must be non-empty, because `charAt(0)` throws on an empty string. "ORDERS_1", "A$B" and
    // "T#2" pass this check, while "1A" or "A-B" fail before the superclass check runs.
    if (!Character.isLetter(id.charAt(0))) return false;
    for (int i = 1, len = id.length(); i < len; i++) {
      char c = id.charAt(i);
      if (!Character.isLetterOrDigit(c) && c != '_' && c != '$' && c != '#') return false;
    }
    return super.isValidPlainIdentifier(id);
  }

  @Override
  public boolean hasRowId(@Nullable DasDataSource system) {
    Version version = system == null ? null : system.getVersion();
    // An unknown version is treated as supporting row ids. A data source at 9.4 or later
    // qualifies, while 9.1 does not.
    return version == null || version.isOrGreater(9, 4);
  }

  @NotNull
  @Override
  protected DdlBuilder appendRowId(@NotNull DdlBuilder builder, @Nullable DasDataSource system) {
    // Formats to `RID(t) as "RID(t)"`, so the surrounding query must alias its table as `t`. The
    // column is added after a comma as a literal fragment.
    String ridCall = String.format("RID(%s) as \"RID(%s)\"", "t", "t");
    return builder.symbol(",").space().literal(ridCall);
  }
}
