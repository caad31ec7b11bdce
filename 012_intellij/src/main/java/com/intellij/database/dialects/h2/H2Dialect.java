/*
 * Describes H2 to the database tooling as a single shared instance. It is built with the H2 type
 * helper and a Casing made from UPPER and EXACT. It reads the current database and schema from the
 * connection and writes a SET SCHEMA statement to change the schema. It also reports which
 * features H2 supports, builds DROP statements, and forms catalog queries that fetch view
 * definitions and routine source. Plain identifiers are checked against H2's character rules
 * before the inherited checks run.
 */
package com.intellij.database.dialects.h2;

import com.intellij.database.Dbms;
import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.dialects.DatabaseDialect;
import com.intellij.database.dialects.base.AbstractDatabaseDialect;
import com.intellij.database.dialects.base.TypeHelper;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.DasForeignKey;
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
import com.intellij.database.view.editors.DatabaseEditorCapabilities;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.ObjectUtils;

import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class H2Dialect extends AbstractDatabaseDialect implements DatabaseDialect {
  /**
   * Callers use this shared instance; the constructor is protected, so only subclasses create
   * further instances.
   */
  public static final H2Dialect INSTANCE = new H2Dialect();

  protected H2Dialect() {
    super(new TypeHelper.H2TypeHelper(), Casing.create(Case.UPPER, Case.EXACT));
  }

  @Override
  public @NotNull Dbms getDbms() {
    return Dbms.H2;
  }

  @Override
  public @NotNull String getDisplayName() {
    return "H2";
  }

  @Override
  public SearchPath tryToLoadSearchPath(@NotNull DasDataSource system, @NotNull DatabaseConnection connection) throws SQLException {
    // The aliases d and s are read back as "D" and "S", the upper-case keys under which the
    // returned row is expected to hold them.
    Map<String, Object> rs = DbImplUtil.resultRowAsMap(connection, "select database() d, schema() s");
    // tryCast yields null for a missing or non-String value, and the emptiness check below handles
    // that case.
    String d = ObjectUtils.tryCast(rs.get("D"), String.class);
    String s = ObjectUtils.tryCast(rs.get("S"), String.class);
    // When both parts are present the path runs from database to schema, so TEST and PUBLIC give a
    // path of database TEST with schema PUBLIC. Otherwise null is returned.
    return StringUtil.isEmpty(s) || StringUtil.isEmpty(d) ? null : SearchPath.of(ObjectPath.create(d, ObjectKind.DATABASE).append(s, ObjectKind.SCHEMA));
  }

  @Override
  public String sqlSetSearchPath(@NotNull SearchPath path) {
    ObjectPath current = path.getCurrent();
    // Only a schema can be made current here; any other kind of path returns null, meaning no
    // statement is produced.
    if (current.kind != ObjectKind.SCHEMA) return null;
    return String.format("set schema %s", quoteIdentifier(current.getName(), false, false));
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
  public @NotNull DdlBuilder sqlDropSequence(@NotNull DdlBuilder builder, @NotNull DasObject sequence, boolean cascade) {
    // The cascade flag is ignored, so the statement is always a plain DROP SEQUENCE with the
    // qualified name; the view variant below behaves the same way.
    return builder.keywords("DROP", "SEQUENCE").space().qualifiedRef(sequence);
  }

  @Override
  public @NotNull DdlBuilder sqlDropView(@NotNull DdlBuilder builder, @NotNull DasTable view, boolean cascade) {
    return builder.keywords("DROP", "VIEW").space().qualifiedRef(view);
  }

  @Override
  public boolean supportsAutoIncrement() {
    return true;
  }

  @Override
  public boolean supportsEmptyTables() {
    return true;
  }

  @Override
  public boolean supportsInsertInto() {
    return true;
  }

  @Override
  public boolean supportsViewDefinition() {
    return true;
  }

  @Override
  public boolean supportsCommonTableExpression() {
    // H2 is reported here as not supporting common table expressions.
    return false;
  }

  @Override
  public Pair<String, DbImplUtil.ConcatenationProps> sqlViewDefinition(@NotNull DasObject element) {
    // In MessageFormat two single quotes produce one literal quote, so the values sit inside SQL
    // quotes. The schema matches exactly, while the view name is compared in upper case: schema
    // PUBLIC and view v1 give table_schema = 'PUBLIC' and UPPER(table_name) = UPPER('v1').
    String templateStr = "select view_definition from information_schema.views where table_schema = ''{0}'' and UPPER(table_name) = UPPER(''{1}'') ";
    return Pair.create(MessageFormat.format(templateStr, escapeQuotes(DasUtil.getSchema(element)), escapeQuotes(element.getName())),
                       DbImplUtil.ConcatenationProps.NO_CONCAT);
  }

  @Override
  public boolean supportsProcedureDefinition() {
    return true;
  }

  @Override
  public @NotNull Pair<String, DbImplUtil.ConcatenationProps> sqlProcedureDefinition(@NotNull DasRoutine element) {
    // Placeholder {0} is the routine name and {1} its schema, the reverse of the view query, and
    // both are compared exactly as stored.
    String templateStr = "SELECT SOURCE FROM INFORMATION_SCHEMA.FUNCTION_ALIASES WHERE ALIAS_NAME = ''{0}'' and ALIAS_SCHEMA = ''{1}'' ";
    Pair<String, DbImplUtil.ConcatenationProps> pair = Pair.create(MessageFormat.format(templateStr, escapeQuotes(element.getName()), escapeQuotes(DasUtil.getSchema(element))),
                                                                   DbImplUtil.ConcatenationProps.NO_CONCAT);
    return pair;
  }

  /**
   * Doubles single quotes so the value can be embedded in a quoted SQL string literal.
   */
  private static String escapeQuotes(String value) {
    return value == null ? null : value.replace("'", "''");
  }

  @Override
  public @NotNull DatabaseEditorCapabilities.ValuesCapability<DasForeignKey.Deferrability> getSupportedFkDeferrable() {
    // Deferrable foreign keys are reported as unsupported, so editors offer no deferrability
    // choices for H2.
    DatabaseEditorCapabilities.ValuesCapability<DasForeignKey.Deferrability> capability =
      DatabaseEditorCapabilities.ValuesCapability.unsupported(DasForeignKey.Deferrability.class);
    return capability;
  }

  @Override
  public boolean isValidPlainIdentifier(@NotNull String id) {
    // The id must be non-empty, since charAt(0) throws otherwise. The first character must be a
    // letter or underscore and the rest letters, digits, underscores or dollar signs, so "a$1"
    // passes here while "1a" and "$a" fail. Passing ids still go through the inherited check.
    char c = id.charAt(0);
    if (c != '_' && !Character.isLetter(c)) return false;
    int len = id.length();
    for (int i = 1; i < len; i++) {
      c = id.charAt(i);
      if (!Character.isLetterOrDigit(c) && c != '_' && c != '$') {
        return false;
      }
    }
    return super.isValidPlainIdentifier(id);
  }

  @Override
  public @NotNull DdlBuilder qualifiedIdentifier(DdlBuilder builder, @NotNull String id, @Nullable DasObject aDasObject, @NotNull DasObject context) {
    // The qualifier is the schema of the context object rather than of the referenced object; it
    // is passed with its name, and the remaining qualifier parts are null.
    DasObject schema = DasUtil.getSchemaObject(context);
    return builder.qualifiedRef(aDasObject, id, schema, DasUtil.getName(schema), null, null, null, null);
  }

}
