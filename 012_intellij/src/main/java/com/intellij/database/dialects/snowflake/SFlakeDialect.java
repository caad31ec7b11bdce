/*
 * Describes the Snowflake SQL dialect to the database tooling: identifier rules, name
 * qualification, queries that fetch definitions, feature flags, and reading or setting the current
 * database and schema. One shared INSTANCE is built with its own type helper and casing rules.
 * Definition lookups return a get_ddl query around an escaped qualified name. tryToLoadSearchPath
 * reads the session's database and schema into a path, and sqlSetSearchPath turns a path back into
 * a use statement.
 */
package com.intellij.database.dialects.snowflake;

import com.intellij.database.Dbms;
import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.dialects.DialectUtils;
import com.intellij.database.dialects.base.AbstractDatabaseDialect;
import com.intellij.database.dialects.base.TypeHelper;
import com.intellij.database.model.DasArgument;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.util.Case;
import com.intellij.database.util.Casing;
import com.intellij.database.util.DasUtil;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.util.DdlBuilder;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.SearchPath;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.ObjectUtils;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SFlakeDialect extends AbstractDatabaseDialect {
  public static final SFlakeDialect INSTANCE = new SFlakeDialect();

  protected SFlakeDialect() {
    super(new TypeHelper.SFlakeTypeHelper(), Casing.create(Case.UPPER, Case.EXACT));
  }

  @Override
  public boolean isValidPlainIdentifier(@NotNull String idf) {
    if (!Character.isLetter(idf.charAt(0))) return false;
    for (int i = 1, len = idf.length(); i < len; i++) {
      char c = idf.charAt(i);
      if (!Character.isLetterOrDigit(c) && c != '_') return false;
    }
    return super.isValidPlainIdentifier(idf);
  }

  @Override
  public @NotNull DdlBuilder qualifiedIdentifier(DdlBuilder out, @NotNull String id, @Nullable DasObject obj, @NotNull DasObject context) {
    // Schema and catalog come from the context object, not from obj, so the name is qualified with
    // whatever contains the context. The last two qualifier slots are passed as null.
    DasObject schema = DasUtil.getSchemaObject(context);
    DasObject catalog = DasUtil.getCatalogObject(context);
    return out.qualifiedRef(obj, id, schema, DasUtil.getName(schema), catalog, DasUtil.getName(catalog), null, null);
  }

  @Override
  public @NotNull DdlBuilder sqlDropSequence(@NotNull DdlBuilder out, @NotNull DasObject obj, boolean ifExists) {
    return DialectUtils.getDropSequenceSQL(out, obj, ifExists);
  }

  @Override
  public Pair<String, DbImplUtil.ConcatenationProps> sqlViewDefinition(@NotNull DasObject view) {
    // The qualified name sits inside a string literal, so each single quote is doubled: a name a'b
    // becomes a''b.
    return Pair.create(
      "select get_ddl('VIEW', '" + new DdlBuilder().withDialect(this).qualifiedRef(view).getStatement().replace("'", "''") + "')",
      DbImplUtil.ConcatenationProps.NO_CONCAT);
  }

  @Override
  public @NotNull Pair<String, DbImplUtil.ConcatenationProps> sqlProcedureDefinition(@NotNull DasRoutine obj) {
    DdlBuilder builder = new DdlBuilder().withDialect(this).qualifiedRef(obj);
    builder.plain("(");
    // Recording the length right after "(" means ", " is added only once a type has been written.
    // Two arguments give F(NUMBER, VARCHAR), and none give F().
    int n = builder.length();
    for (DasArgument a : obj.getArguments()) {
      if (builder.length() != n) {
        builder.plain(", ");
      }
      builder.type(a.getDataType());
    }
    builder.plain(")");
    return Pair.create(
      "select get_ddl('FUNCTION', '" + builder.getStatement().replace("'", "''") + "')",
      DbImplUtil.ConcatenationProps.NO_CONCAT);
  }

  @Override
  public @NotNull Dbms getDbms() {
    return Dbms.SNOWFLAKE;
  }

  @Override
  public @NotNull String getDisplayName() {
    return "Snowflake";
  }

  @Override
  public boolean supportsEmptyTables() {
    return false;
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
  public boolean supportsAlterColumnDefault() {
    return true;
  }

  @Override
  public boolean supportsViewDefinition() {
    return true;
  }

  @Override
  public boolean supportsProcedureDefinition() {
    return false;
  }

  @Override
  public boolean supportsCommonTableExpression() {
    return true;
  }

  @Override
  public SearchPath tryToLoadSearchPath(@NotNull DasDataSource dataSource, @NotNull DatabaseConnection conn) throws SQLException {
    Map<String, Object> result = DbImplUtil.resultRowAsMap(conn,
                                                           "select current_database() as a, current_schema() as b");
    // unquoted column aliases are returned upper-cased
    String db = ObjectUtils.tryCast(result.get("A"), String.class);
    String schema = ObjectUtils.tryCast(result.get("B"), String.class);
    // With no database there is no path at all, and a database without a schema gives a path of
    // just the database.
    if (StringUtil.isEmpty(db)) return null;
    ObjectPath database = ObjectPath.create(db, ObjectKind.DATABASE);
    if (StringUtil.isEmpty(schema)) return SearchPath.of(database);
    ObjectPath current = database.append(schema, ObjectKind.SCHEMA);
    // When the current schema is not PUBLIC, the same database's PUBLIC schema is added after it,
    // so DB1 and S give [DB1.S, DB1.PUBLIC]. When it is PUBLIC, it appears only once.
    if ("PUBLIC".equals(schema)) return SearchPath.of(current);
    return SearchPath.of(Arrays.asList(current, database.append("PUBLIC", ObjectKind.SCHEMA)));
  }

  @Override
  public String sqlSetSearchPath(@NotNull SearchPath path) {
    ObjectPath current = path.getCurrent();
    boolean isDatabase = current.kind == ObjectKind.DATABASE;
    // Only a database or a schema can be made current; any other kind returns null and no
    // statement is built.
    if (!isDatabase && current.kind != ObjectKind.SCHEMA) return null;
    DdlBuilder out = new DdlBuilder().withDialect(this).quoteIdentifiers(true);
    out.keywords("use", isDatabase ? "database" : "schema").space();
    // Quoting is forced on this builder, and a schema is prefixed with its parent database when
    // one is known, giving use schema DB1.S with quoted names.
    if (!isDatabase && current.parent != null) {
      out.identifier(current.parent.name).symbol(".");
    }
    out.identifier(current.name);
    return out.getStatement();
  }
}
