/*
 * HsqlDialect adapts the generic dialect base class to HSQLDB. It answers capability questions
 * with fixed booleans and writes DDL into a DdlBuilder supplied by the caller. It also produces
 * SQL text for reading the current catalog and schema, and for reading view and routine source
 * from INFORMATION_SCHEMA. The class keeps no per-call state, so one shared INSTANCE serves every
 * caller.
 */
package com.intellij.database.dialects.hsql;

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
import com.intellij.util.containers.JBIterable;

import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HsqlDialect extends AbstractDatabaseDialect implements DatabaseDialect {
  /**
   * Shared instance; the constructor is protected, so further instances come only from this
   * package or subclasses.
   */
  public static final HsqlDialect INSTANCE = new HsqlDialect();

  protected HsqlDialect() {
     super(new TypeHelper.HSQLTypeHelper(), Casing.create(Case.UPPER, Case.EXACT));
   }

  @NotNull
  @Override
  public Dbms getDbms() {
    return Dbms.HSQL;
  }

  @NotNull
  @Override
  public String getDisplayName() {
    return "HSQLDB";
  }

  @Override
  public String getBinaryLiteralString(@NotNull byte[] binaryData) {
    // Puts an x in front of whatever literal text the base class builds from the bytes.
    return "x" + super.getBinaryLiteralString(binaryData);
  }

  @Override
  public boolean supportsInsertDefaultValues() {
    return true;
  }

  @Override
  public SearchPath tryToLoadSearchPath(@NotNull DasDataSource system, @NotNull DatabaseConnection connection) throws SQLException {
    // Selecting from a one-row VALUES table makes the query return exactly one row. Unquoted
    // aliases d and s come back upper-cased, hence the lookups by "D" and "S".
    final Map<String, Object> rs = DbImplUtil.resultRowAsMap(connection, "select current_catalog d, current_schema s from (values (1))");
    // tryCast gives null when the value is absent or not a String.
    final String d = ObjectUtils.tryCast(rs.get("D"), String.class);
    final String s = ObjectUtils.tryCast(rs.get("S"), String.class);
    // Returns null when either part is null or empty; otherwise a catalog PUBLIC and schema PUBLIC
    // become a DATABASE path with a SCHEMA child.
    return StringUtil.isEmpty(s) || StringUtil.isEmpty(d) ? null : SearchPath.of(ObjectPath.create(d, ObjectKind.DATABASE).append(s, ObjectKind.SCHEMA));
  }

  @Override
  public String sqlSetSearchPath(@NotNull SearchPath path) {
    ObjectPath current = path.getCurrent();
    // Only a schema can be made current, so any other kind, such as a database-only path, yields
    // null.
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

  @NotNull
  @Override
  public DatabaseEditorCapabilities.ValuesCapability<DasForeignKey.Deferrability> getSupportedFkDeferrable() {
    return DatabaseEditorCapabilities.ValuesCapability.unsupported(DasForeignKey.Deferrability.class);
  }

  @Override
  public DdlBuilder sqlCreateView(@NotNull DdlBuilder builder, @NotNull DasTable view, @NotNull String definition) {
    // Writes CREATE VIEW, the qualified name, an optional column list, then AS and the definition
    // text unchanged.
    builder.keywords("CREATE", "VIEW").space();
    builder.qualifiedRef(view);
    JBIterable<? extends DasObject> columns = view.getDasChildren(ObjectKind.COLUMN);
    // The parenthesised list is written only when the view has columns; columns A and B give (A,
    // B).
    if (!columns.isEmpty()) {
      builder.symbol("(");
      // The length just after "(" marks the start, so the first column is recognised by the
      // builder not having grown yet.
      int offset = builder.length();
      for (DasObject column : columns) {
        // separator before every column except the first
        if (builder.length() != offset) builder.symbol(", ");
        builder.identifier(column);
      }
      builder.symbol(")");
    }
    builder.space().keyword("AS").space();
    builder.plain(definition);
    return builder;
  }

  @NotNull
  @Override
  public DdlBuilder sqlDropSequence(@NotNull DdlBuilder builder, @NotNull DasObject sequence, boolean cascade) {
    // The cascade flag is not used here; the statement has no CASCADE clause.
    return builder.keywords("DROP", "SEQUENCE").space().qualifiedRef(sequence);
  }

  @NotNull
  @Override
  public DdlBuilder sqlDropView(@NotNull DdlBuilder builder, @NotNull DasTable view, boolean cascade) {
    // As with sequences, cascade does not change the generated text.
    return builder.keywords("DROP", "VIEW").space().qualifiedRef(view);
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
  public boolean supportsViewDefinition() {
    return true;
  }

  @Override
  public Pair<String, DbImplUtil.ConcatenationProps> sqlViewDefinition(@NotNull DasObject element) {
    // In MessageFormat a doubled quote prints one literal quote, so {0} (view name) and {1}
    // (schema) land inside SQL string literals.
    String templateStr = "SELECT VIEW_DEFINITION FROM INFORMATION_SCHEMA.VIEWS WHERE TABLE_NAME = ''{0}'' and TABLE_SCHEMA = ''{1}'' ";
    // Names are escaped first; a view named O'Brien is written as 'O''Brien'.
    return Pair.create(MessageFormat.format(templateStr, escapeQuotes(element.getName()), escapeQuotes(DasUtil.getSchema(element))), DbImplUtil.ConcatenationProps.NO_CONCAT);
  }

  @Override
  public boolean supportsProcedureDefinition() {
    return true;
  }

  @NotNull
  @Override
  public Pair<String, DbImplUtil.ConcatenationProps> sqlProcedureDefinition(@NotNull DasRoutine element) {
    // Same lookup as for views, keyed on routine name and schema.
    String templateStr = "SELECT ROUTINE_DEFINITION FROM INFORMATION_SCHEMA.ROUTINES WHERE ROUTINE_NAME = ''{0}'' and ROUTINE_SCHEMA = ''{1}'' ";
    return Pair.create(MessageFormat.format(templateStr , escapeQuotes(element.getName()), escapeQuotes(DasUtil.getSchema(element))), DbImplUtil.ConcatenationProps.NO_CONCAT);
  }

  // doubles single quotes so the value is safe inside an SQL string literal
  private static String escapeQuotes(String value) {
    // Null passes through; MessageFormat then prints it as the word null.
    return value == null ? null : value.replace("'", "''");
  }

  @Override
  public boolean isValidPlainIdentifier(@NotNull String identifier) {
    // Reading index 0 requires a non-empty identifier; an empty string throws
    // StringIndexOutOfBoundsException.
    char c0 = identifier.charAt(0);
    // The first character must be a letter, $ or #; a leading digit or underscore means the name
    // needs quoting.
    if (!Character.isLetter(c0) && c0 != '$' && c0 != '#') {
      return false;
    }
    for (int i = 1, len = identifier.length(); i < len; ++i) {
      char c = identifier.charAt(i);
      // "A_1" passes this loop, while "A-1" fails at the hyphen.
      if (!Character.isLetterOrDigit(c) && c != '_' && c != '$' && c != '#') {
        return false;
      }
    }
    // Passing the character checks is not enough; the base class may still reject the name.
    return super.isValidPlainIdentifier(identifier);
  }

  @Override
  public @NotNull DdlBuilder qualifiedIdentifier(DdlBuilder builder, @NotNull String identifier, @Nullable DasObject object, @NotNull DasObject qualifier) {
    // The qualifier is reduced to its schema, so references are qualified by schema name alone.
    DasObject schema = DasUtil.getSchemaObject(qualifier);
    return builder.qualifiedRef(object, identifier, schema, DasUtil.getName(schema), null, null, null, null);
  }

  @Override
  public boolean supportsCommonTableExpression() {
    return true;
  }

}
