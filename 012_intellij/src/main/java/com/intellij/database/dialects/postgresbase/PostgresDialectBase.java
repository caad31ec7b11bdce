/*
 * Supplies the PostgreSQL-specific parts of a database dialect: mapping data types to their
 * Postgres spellings, building DDL text through DdlBuilder, and running catalog queries over a
 * live DatabaseConnection. The supportsX methods return true to advertise the matching tryToLoadX
 * and sqlX methods, such as table info, search path, database list and view or routine
 * definitions. The class adds no instance fields; each method works from its arguments and the
 * superclass's type helper and casing. It is abstract, so concrete Postgres-family dialects extend
 * it.
 */
package com.intellij.database.dialects.postgresbase;

import com.google.common.collect.Iterables;
import com.intellij.database.Dbms;
import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.dataSource.connection.statements.SmartStatements;
import com.intellij.database.dataSource.connection.statements.StandardExecutionMode;
import com.intellij.database.dataSource.connection.statements.StandardResultsProcessors;
import com.intellij.database.dialects.DialectUtils;
import com.intellij.database.dialects.PostgresDialectHelper;
import com.intellij.database.dialects.base.AbstractDatabaseDialect;
import com.intellij.database.dialects.base.TypeHelper;
import com.intellij.database.model.DasArgument;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.DasTable;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.psi.DbTable;
import com.intellij.database.util.Casing;
import com.intellij.database.util.DasUtil;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.util.DdlBuilder;
import com.intellij.database.util.JdbcUtil;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.SearchPath;
import com.intellij.database.util.Version;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.JBIterable;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PostgresDialectBase extends AbstractDatabaseDialect {

  protected PostgresDialectBase(@NotNull TypeHelper typeHelper, @NotNull Casing casing) {
    super(typeHelper, casing);
  }

  @Override
  public String getBinaryLiteralString(@NotNull byte[] binaryData) {
    // The Java literal yields E'\\x on output; inside a Postgres E-string the doubled backslash
    // becomes one, so the server receives the \x hex form of bytea followed by the hex digits.
    return "E'\\\\x" + DialectUtils.toHexString(binaryData) + "'";
  }

  @Override
  public @NotNull String getTypeName(@NotNull DataType dataType) {
    // A NULL jdbc type carries no usable type name, so its specification is returned verbatim.
    if (dataType.jdbcType == java.sql.Types.NULL) {
      return dataType.getSpecification();
    }
    String typeName = dataType.typeName;
    int jdbcType = dataType.jdbcType;
    // The driver reports bool as BIT and oid as BIGINT, so both are matched by name and kept as
    // Postgres spells them instead of the generic JDBC names.
    if (jdbcType == java.sql.Types.BIT && "bool".equals(typeName)) {
      return "bool";
    }
    if (jdbcType == java.sql.Types.BIGINT && "oid".equals(typeName)) {
      return "oid";
    }
    if (jdbcType == java.sql.Types.TIME || jdbcType == java.sql.Types.TIMESTAMP) {
      int fractionalSecondsPrecision = dataType.getScale(); // FSPMax in Postgres is 6
      // A scale equal to the maximum of 6 is the default and gets no suffix; for example scale 3
      // gives "(3)" after the JDBC name, while scale 6 gives the bare name.
      String suffix = fractionalSecondsPrecision != FRACTIONAL_SECONDS_PRECISION_MAX ? "(" + fractionalSecondsPrecision + ")" : "";
      return JdbcUtil.getJdbcTypeName(dataType, false) + suffix;
    }
    if (jdbcType == java.sql.Types.NUMERIC) {
      // When the length equals this constant the bare "numeric" is written; otherwise precision 10
      // with scale 2 gives "numeric(10, 2)" and scale 0 gives "numeric(10)".
      String suffix = dataType.getLength() == 0x20011
                      ? ""
                      : "(" + dataType.getPrecision() +
                        (dataType.getScale() == 0 ? "" : ", " + dataType.getScale()) + ")";
      return "numeric" + suffix;
    }
    return super.getTypeName(dataType);
  }

  @Override
  public @NotNull DdlBuilder sqlDropProcedure(@NotNull DdlBuilder builder, @NotNull DasRoutine procedure) {
    // The keyword comes from the routine kind's enum name, so the statement reads DROP followed by
    // that name.
    final String type = procedure.getRoutineKind().name();
    builder.keyword("DROP").space().keyword(type);
    builder.space();
    builder.qualifiedRef(procedure).symbol("(");
    boolean first = true;
    for (DasArgument arg : DasUtil.getParameters(procedure)) {
      final DasArgument.Direction direction = arg.getArgumentDirection();
      // Only IN and INOUT arguments form the signature Postgres uses to identify the routine, so
      // OUT and other directions are skipped; f(a int, b out text) yields DROP ... s.f(int).
      if (direction != DasArgument.Direction.IN && direction != DasArgument.Direction.INOUT) {
        continue;
      }
      if (first) {
        first = false;
      } else {
        builder.symbol(",").space();
      }
      builder.type(arg);
    }
    builder.symbol(")");
    return builder;
  }

  @Override
  public boolean supportsInsertInto() {
    return true;
  }

  @Override
  public DdlBuilder sqlCreateView(@NotNull DdlBuilder builder, @NotNull DasTable view, @NotNull String definition) {
    // CREATE OR REPLACE makes the statement reusable when the view already exists; the definition
    // text is appended unchanged after AS.
    builder.keywords("CREATE", "OR", "REPLACE", "VIEW").space().qualifiedRef(view).space().keyword("AS")
      .space().plain(definition);
    return builder;
  }

  @Override
  public @NotNull DdlBuilder sqlDropView(@NotNull DdlBuilder builder, @NotNull DasTable view, boolean cascade) {
    return DialectUtils.getDropViewSQL(builder, view, cascade);
  }

  @Override
  public @NotNull String tryToLoadTableDefinition(@NotNull DasTable table, @NotNull DatabaseConnection connection) throws Exception {
    return PostgresDialectHelper.getTableDefinition(table, connection);
  }

  @Override
  public boolean supportsTableInfo() {
    return true;
  }

  @Override
  public @NotNull Map<String, Object> tryToLoadTableInfo(@NotNull DbTable element, @NotNull DatabaseConnection connection)
    throws Exception {
    Dbms dbms = connection.getDbms();
    // The row count is pg_class.reltuples, the planner's estimate, cast to INT; it is not an exact
    // count. Ordinary tables and views both match.
    return DbImplUtil.resultRowAsMap(connection,
                                     String.format("SELECT CAST(reltuples as INT) as rows FROM pg_catalog.pg_class C\n" +
                                                   "  LEFT JOIN pg_catalog.pg_namespace N ON (N.oid = C.relnamespace)\n" +
                                                   "WHERE (relkind = 'r' OR relkind = 'v') AND nspname LIKE '%s' ESCAPE '#' AND " +
                                                   "relname LIKE '%s'" +
                                                   " ESCAPE '#'",
                                                   DbImplUtil.escapeSql(DasUtil.getSchema(element), true, dbms),
                                                   DbImplUtil.escapeSql(element.getName(), true, dbms)));
  }

  @Override
  public boolean supportsSearchPath() {
    return true;
  }

  @Override
  public SearchPath tryToLoadSearchPath(@NotNull DasDataSource system,
                                        @NotNull DatabaseConnection connection)
    throws SQLException {
    // current_schemas(false) lists the effective search path without implicitly searched system
    // schemas.
    Map<String, Object> map = DbImplUtil.resultRowAsMap(connection,
                                                        "select current_database() as a, current_schemas(false) as b");

    String db = String.valueOf(map.get("a"));
    Object[] schemas = ObjectUtils.tryCast(map.get("b"), Object[].class);
    // Null is returned when no database name or no schema array comes back, so callers must handle
    // the absence of a search path.
    if (StringUtil.isEmpty(db) || schemas == null || schemas.length == 0) {
      return null;
    }
    ObjectPath dbPath = ObjectPath.create(db, ObjectKind.DATABASE);
    // Only String entries of the array are kept, each appended under the current database to form
    // a database-then-schema path.
    return SearchPath.of(JBIterable.of(schemas)
                           .filter(String.class)
                           .transform(schema -> dbPath.append(schema, ObjectKind.SCHEMA))
                           .toList());
  }

  @Override
  public String sqlSetSearchPath(@NotNull SearchPath path) {
    // Only a path whose current element is a schema can be expressed as search_path; any other
    // kind yields null.
    if (path.getCurrent().kind != ObjectKind.SCHEMA) return null;
    DdlBuilder builder = new DdlBuilder().plain("set search_path = ").quoteIdentifiers(true);
    boolean first = true;
    // Elements are written in order as identifiers separated by ", ", so the first listed schema
    // stays first in the resulting search path.
    for (ObjectPath e : path.elements) {
      if (!first) builder.plain(", ");
      first = false;
      builder.identifier(e.getName());
    }
    return builder.getStatement();
  }

  @Override
  public boolean supportsTableDefinition() {
    return true;
  }

  @Override
  public boolean supportsViewDefinition() {
    return true;
  }

  @Override
  public Pair<String, DbImplUtil.ConcatenationProps> sqlViewDefinition(@NotNull DasObject element) {
    // Schema and name are embedded as quoted literals after escapeLiteral doubles any single
    // quotes, so a name like o'brien becomes 'o''brien'.
    return Pair.create("select view_definition from information_schema.views where table_schema = " + "'" + escapeLiteral(DasUtil.getSchema(element)) +
                       "' and table_name = " + "'" +
                       escapeLiteral(element.getName()) + "'", DbImplUtil.ConcatenationProps.NO_CONCAT);
  }

  @Override
  public boolean supportsProcedureDefinition() {
    return true;
  }

  @Override
  public @NotNull Pair<String, DbImplUtil.ConcatenationProps> sqlProcedureDefinition(@NotNull DasRoutine element) {
    // The same literal escaping as the view query is applied, here against
    // information_schema.routines.
    return Pair.create(
      "select routine_definition from information_schema.routines where routine_schema = " + "'" + escapeLiteral(DasUtil.getSchema(element)) +
      "' and routine_name = " + "'" +
      escapeLiteral(element.getName()) + "'", DbImplUtil.ConcatenationProps.NO_CONCAT);
  }

  @Override
  public @NotNull String tryToLoadProcedureDefinition(@NotNull DasRoutine proc, @NotNull DatabaseConnection connection) throws Exception {
    final Dbms dbms = connection.getDbms();
    final DatabaseMetaData md = ObjectUtils.assertNotNull(connection.getMetaData());
    final DdlBuilder builder = new DdlBuilder().withDialect(this).qualifyReferences(true);
    // The server version chooses the strategy: 8.4 and later try pg_get_functiondef first, and
    // earlier servers rebuild the text from pg_proc columns.
    Version curVersion = Version.of(md.getDatabaseMajorVersion(), md.getDatabaseMinorVersion());
    String sql = null;
    boolean loaded = false;
    try {
      if (curVersion.isOrGreater(8, 4)) {
        sql = DbImplUtil.concatStringResults(connection, dbms,
                                             "SELECT pg_get_functiondef(p.oid) FROM pg_proc p JOIN pg_namespace n ON n" +
                                             ".oid=pronamespace WHERE proname = " +
                                             PostgresDialectHelper.str(proc.getName()) + " AND nspname = " +
                                             PostgresDialectHelper.str(DasUtil.getSchema(proc)),
                                             0, DbImplUtil.ConcatenationProps.LINES);
        // loaded is set only after the query returns, so an exception leaves it false and the
        // pg_proc fallback below runs.
        loaded = true;
      }
    }
    catch (Exception e) {
      // Failures are logged at info level and swallowed so the fallback can still produce a
      // definition.
      Logger.getInstance(getClass()).info(e);
    }
    if (loaded) {
      return sql;
    }

    // True when the server version is at most 8.0; it selects the older column forms in the helper
    // fragments and replaces proargmodes and argument defaults with a null dummy column.
    final boolean isPre81 = Version.of(8, 0).isOrGreater(curVersion);

    // The limit is at least 15 and grows with the argument count: 3 arguments give max(10, 3) + 5
    // = 15, 12 arguments give 17. It is passed to the helper select and join fragments.
    final int limit = Math.max(10, Iterables.size(proc.getArguments())) + 5;
    final String s = "SELECT proname, proisagg, prosecdef, proisstrict, proretset, provolatile, pronargs, prosrc, probin,\n" +
                     "       lanname, \n" +
                     PostgresDialectHelper.typeArg("tr", "rettype", "prorettype", isPre81) + ",\n" +
                     PostgresDialectHelper.select(limit, isPre81) + "\n       " +
                     (isPre81 ? "null dummy" : "proargmodes, pg_catalog.pg_get_expr(proargdefaults, 0) as proargdefaults") +
                     "\n  FROM pg_proc\n  JOIN pg_namespace nsp ON nsp.oid=pronamespace\n  JOIN pg_language l ON l.oid=prolang\n" +
                     PostgresDialectHelper.joinType("tr", "prorettype", isPre81) + "\n" +
                     PostgresDialectHelper.join(limit, isPre81) +
                     "  WHERE proname = " + PostgresDialectHelper.str(proc.getName()) +
                     " AND nsp.nspname = " + PostgresDialectHelper.str(DasUtil.getSchema(proc)) + "\n";
    SmartStatements.poweredBy(connection).simple().noisy().execute(s, StandardExecutionMode.QUERY, StandardResultsProcessors.results(rs -> {
      // Every row with the routine's name in its schema, overloads included, becomes its own
      // CREATE OR REPLACE FUNCTION statement, closed by newStatement.
      while (rs.next()) {
        builder.keywords("CREATE", "OR", "REPLACE", "FUNCTION").space().qualifiedRef(proc).symbol("(");
        final PostgresDialectHelper.SignatureBuilder signatureBuilder = new PostgresDialectHelper.SignatureBuilder(isPre81, rs);
        signatureBuilder.buildArguments(builder);
        builder.symbol(")").newLine().space(2).keyword("RETURNS").space();
        signatureBuilder.buildReturn(builder);

        final String language = rs.getString("lanname");
        final String src = ObjectUtils.notNull(rs.getString("prosrc"), "").trim();
        // C-language functions are written as the quoted object file and symbol pair from probin
        // and prosrc; other languages get the source dollar-quoted with $BODY$ followed by a
        // LANGUAGE clause.
        if ("c".equals(language)) {
          builder.newLine().keyword("AS").newLine().symbol("'").plain(rs.getString("probin")).symbol("'").symbol(",").space()
            .symbol("'").plain(src).symbol("'");
        }
        else {
          builder.newLine().keyword("AS").newLine().plain("$BODY$").newLine().plain(src).newLine().plain("$BODY$").newLine()
            .keyword("LANGUAGE").space().plain(language).space();
        }
        final String provolatile = rs.getString("provolatile");
        // provolatile 'v' maps to VOLATILE and 'i' to IMMUTABLE; any other value is written as
        // STABLE.
        if ("v".equals(provolatile)) {
          builder.keyword("VOLATILE");
        }
        else if ("i".equals(provolatile)) {
          builder.keyword("IMMUTABLE");
        }
        else {
          builder.keyword("STABLE");
        }
        if (rs.getBoolean("proisstrict")) builder.space().keyword("STRICT");
        if (rs.getBoolean("prosecdef")) builder.space().keyword("SECURITY DEFINER");
        builder.newStatement();
      }
    }));
    return builder.getStatement();
  }

  @Override
  public boolean supportsSequenceDefinition() {
    return true;
  }

  @Override
  public boolean supportsQualifiedAsteriskInCalls() {
    return true;
  }

  @Override
  public @NotNull DdlBuilder sqlDefinePrototype(@NotNull DdlBuilder builder,
                                                @NotNull DasRoutine routine,
                                                boolean longMode,
                                                boolean withReturn) {
    Iterable<? extends DasArgument> parameters = DasUtil.getParameters(routine);
    boolean returnsTypeExplicit = false;
    String returnsTypeSpec = null;

    DasArgument returnArg = routine.getReturnArgument();
    if (returnArg != null) {
      returnsTypeExplicit = true;
      returnsTypeSpec = returnArg.getDataType().getSpecification();
    }

    // OUT parameters are counted first because the count decides the inferred return type further
    // down.
    int outs = 0;
    for (DasArgument parameter : parameters) {
      if (parameter.getArgumentDirection().isOut()) outs++;
    }

    builder.symbol("(");
    boolean first = true;
    for (DasArgument parameter : parameters) {
      if (first) first = false;
      else builder.symbol(",").space();

      DasArgument.Direction argumentDirection = parameter.getArgumentDirection();
      // Short mode writes only the type for plain IN parameters; other parameters get the name
      // when present and then "in out" for INOUT or "out" for OUT before the type.
      if (!longMode && argumentDirection.isIn()) {
        // nothing in short mode
      }
      else {
        if (StringUtil.isNotEmpty(parameter.getName())) builder.identifier(parameter, parameter.getName()).space();
        if (argumentDirection.isOut()) {
          if (argumentDirection.isIn()) {
            builder.keyword("in").space();
          }
          builder.keyword("out").space();
        }
      }
      builder.type(parameter);
    }
    builder.symbol(")");

    // Without an explicit return argument, exactly one OUT parameter supplies the return type and
    // any other count gives "record"; with no OUT parameters the condition below suppresses the
    // clause.
    if (!returnsTypeExplicit) {
      if (outs == 1) {
        for (DasArgument parameter : parameters) { if (parameter.getArgumentDirection().isOut()) returnsTypeSpec = parameter.getDataType().getSpecification(); }
      }
      else {
        returnsTypeSpec = "record";
      }
    }

    // The return clause is written for an explicit return argument as well as for types inferred
    // from OUT parameters; a routine with neither (a procedure) has none.
    if (withReturn && (returnsTypeExplicit || outs > 0) && StringUtil.isNotEmpty(returnsTypeSpec)) {
      // For (a int, b out text) long mode yields "(a int, b out text) returns text", short mode
      // "(int, b out text): text".
      if (longMode) {
        builder.space().keyword("returns").space();
      }
      else {
        builder.plain(": ");
      }
      builder.type(returnsTypeSpec);
    }
    return builder;
  }

  @Override
  public boolean isValidPlainIdentifier(@NotNull String identifier) {
    /*
      First character of an identifier must be a letter or underscore.
      Subsequent characters of an identifier can be letters, underscores, digits or dollar signs.
     */

    char c0 = identifier.charAt(0);
    // Passing these Postgres checks is not enough: the superclass check must also accept the
    // identifier. For example my$col passes here, while 1abc and a-b are rejected.
    if (!Character.isLetter(c0) && c0 != '_') {
      return false;
    }

    final int len = identifier.length();
    for (int i = 1; i < len; i++) {
      final char c = identifier.charAt(i);
      if (!Character.isLetterOrDigit(c) && c != '_' && c != '$') {
        return false;
      }
    }

    return super.isValidPlainIdentifier(identifier);
  }

  @Override
  public int getJavaTypeForNativeType(@NotNull String nativeColumnTypeName) {
    // Names are compared ignoring case; these information_schema domain types map to CHAR and
    // INTEGER, and xml is treated as VARCHAR.
    if ("character_data".equalsIgnoreCase(nativeColumnTypeName)) {
      return java.sql.Types.CHAR;
    }
    if ("cardinal_number".equalsIgnoreCase(nativeColumnTypeName)) {
      return java.sql.Types.INTEGER;
    }
    if ("xml".equalsIgnoreCase(nativeColumnTypeName)) {
      return java.sql.Types.VARCHAR;
    }
    return super.getJavaTypeForNativeType(nativeColumnTypeName);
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
    // Template databases are excluded, so template0 and template1 never appear in the list.
    return DbImplUtil.executeAndGetResult(connection, "SELECT datname as name FROM pg_database WHERE datistemplate = false", DbImplUtil.RS_AS_STRING_LIST);
  }

  @Override
  public @Nullable String sqlResetSearchPath() {
    // Returns the search path to the server's configured default.
    return "set search_path to default";
  }

  // doubles single quotes so the value can be embedded in a quoted SQL literal
  private static String escapeLiteral(String value) {
    return value == null ? null : value.replace("'", "''");
  }

  /**
   * Used by getTypeName so that a time or timestamp at the default precision is written without a
   * suffix.
   */
  private static final int FRACTIONAL_SECONDS_PRECISION_MAX = 6;
}
