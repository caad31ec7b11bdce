/*
 * Adapts the generic database dialect to one engine: identifiers are quoted with backticks, plain
 * identifiers are checked locally before the superclass also checks them, and type names are
 * rewritten for a few fixed JDBC shapes before falling back to the superclass. The current
 * database serves as the one-entry search path: it is read with a query and set with a use
 * statement. Many capability flags return false, and the matching SQL or loading methods throw
 * UnsupportedOperationException, so the flag is the check to make before calling them. Name
 * qualification uses a single level, the schema if it is named and the catalog otherwise.
 */
package com.intellij.database.dialects.clickhouse;

import com.intellij.database.DatabaseMessages;
import com.intellij.database.Dbms;
import com.intellij.database.dataSource.DatabaseConnection;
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
import com.intellij.database.util.DbImplUtil.ConcatenationProps;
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

public class CHouseDialect extends AbstractDatabaseDialect implements DatabaseDialect {
  /**
   * Shared instance; the constructor stays public, so further instances can still be created.
   */
  public static final CHouseDialect INSTANCE = new CHouseDialect();

  public CHouseDialect() {
    super(new TypeHelper.CHouseTypeHelper(), Casing.create(Case.EXACT, Case.EXACT));
  }

  @Override
  public @NotNull String getDisplayName() {
    return "ClickHouse";
  }

  @Override
  public @NotNull Dbms getDbms() {
    return Dbms.CLICKHOUSE;
  }

  @Override
  public char closeQuote() {
    return '`';
  }

  /**
   * Opening and closing quote are the same backtick character.
   */
  @Override
  public char openQuote() {
    return '`';
  }

  @Override
  public boolean isValidPlainIdentifier(@NotNull String identifier) {
    // The empty check comes first so charAt(0) never runs on an empty string; a leading digit such
    // as "1a" is rejected here.
    if (identifier.isEmpty() || !(Character.isLetter(identifier.charAt(0)) || identifier.charAt(0) == '_')) {
      return false;
    }
    // The loop rechecks index 0, which is harmless; any character other than a letter, digit or
    // underscore fails, so "_a1" passes and "a-b" fails at '-'.
    for (int i = 0, len = identifier.length(); i < len; i++) {
      char c = identifier.charAt(i);
      if (!(Character.isLetterOrDigit(c) || c == '_')) return false;
    }
    // The superclass is consulted only after the local rules pass, so both must accept the name.
    return super.isValidPlainIdentifier(identifier);
  }

  @Override
  public @NotNull DdlBuilder sqlDropView(@NotNull DdlBuilder builder, @NotNull DasTable view, boolean shouldUseCascade) {
    return DialectUtils.getDropViewSQL(builder, view, shouldUseCascade);
  }

  @Override
  public Pair<String, ConcatenationProps> sqlViewDefinition(@NotNull DasObject element) {
    String schema = DasUtil.getSchema(element);
    // With schema "db" and name "v" this builds SHOW CREATE TABLE, the quoted db, a dot and the
    // quoted v; an empty schema drops the prefix and the dot.
    return Pair.create("SHOW CREATE TABLE " + (schema.isEmpty() ? "" : quoteIdentifier(schema, false, false) + ".")
                       + quoteIdentifier(element.getName(), false, false), ConcatenationProps.NO_CONCAT);
  }

  @Override
  public boolean supportsProcedureDefinition() {
    return false;
  }

  @Override
  public @NotNull Pair<String, ConcatenationProps> sqlProcedureDefinition(@NotNull DasRoutine element) {
    // Always throws; supportsProcedureDefinition returns false.
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean supportsViewDefinition() {
    return true;
  }

  @Override
  public boolean supportsAlterColumnDefault() {
    // Changing a column's default or nullability is reported unsupported, while changing its type
    // is allowed.
    return false;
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
  public boolean supportsSystemViewDefinition() {
    return false;
  }

  @Override
  public @NotNull DdlBuilder sqlDropProcedure(@NotNull DdlBuilder builder, @NotNull DasRoutine procedure) {
    throw new UnsupportedOperationException();
  }

  @Override
  public @NotNull DatabaseEditorCapabilities.ValuesCapability<DasForeignKey.RuleAction> getSupportedFkUpdate() {
    // Foreign key update rules, delete rules and deferrability are all reported unsupported.
    return DatabaseEditorCapabilities.ValuesCapability.unsupported(DasForeignKey.RuleAction.class);
  }

  @Override
  public @NotNull DatabaseEditorCapabilities.ValuesCapability<DasForeignKey.RuleAction> getSupportedFkDelete() {
    return DatabaseEditorCapabilities.ValuesCapability.unsupported(DasForeignKey.RuleAction.class);
  }

  @Override
  public @NotNull DatabaseEditorCapabilities.ValuesCapability<DasForeignKey.Deferrability> getSupportedFkDeferrable() {
    return DatabaseEditorCapabilities.ValuesCapability.unsupported(DasForeignKey.Deferrability.class);
  }

  @Override
  public @NotNull String getTypeName(@NotNull DataType dataType) {
    // A jdbcType of 0 returns the stored specification unchanged and skips all mapping below.
    if (dataType.jdbcType == 0) return dataType.getSpecification();

    String typeName = dataType.typeName;
    final int jdbcType = dataType.jdbcType;
    final int precision = dataType.getPrecision();
    final int scale = dataType.getScale();

    // Each special case needs the type name, JDBC type, precision and scale to match exactly;
    // "DATETIME" with TIMESTAMP, precision 19 and scale 0 gives "datetime", but precision 23 falls
    // through to the superclass.
    if ("DOUBLE".equals(typeName) && jdbcType == Types.DOUBLE && precision == 22 && scale == 0) {
      return "double";
    }

    if ("MEDIUMINT".equals(typeName) && jdbcType == Types.INTEGER && precision == 7 && scale == 0) {
      return "mediumint";
    }

    // Needs its own check because the test above compares the whole name, so "MEDIUMINT UNSIGNED"
    // never matches it.
    if ("MEDIUMINT UNSIGNED".equals(typeName) && jdbcType == Types.INTEGER && precision == 7 && scale == 0) {
      return "mediumint unsigned";
    }

    if ("MEDIUMBLOB".equals(typeName) && jdbcType == Types.LONGVARBINARY && precision == 16777215 && scale == 0) {
      return "mediumblob";
    }

    if ("TINYBLOB".equals(typeName) && jdbcType == Types.BINARY && precision == 255 && scale == 0) {
      return "tinyblob";
    }

    if ("DATETIME".equals(typeName) && jdbcType == Types.TIMESTAMP && precision == 19 && scale == 0) {
      return "datetime";
    }

    String name = super.getTypeName(dataType);
    final String unsigned = "unsigned";
    // Keeps the unsigned marker that the superclass result may lack: for typeName "INT UNSIGNED",
    // a superclass result "int" becomes "int unsigned", while a result already ending in
    // "unsigned" is left alone.
    if (StringUtil.endsWithIgnoreCase(typeName, unsigned) && !StringUtil.endsWithIgnoreCase(name, unsigned)) {
      name += " " + unsigned;
    }

    return name;
  }

  @Override
  public @NotNull DdlBuilder sqlDropSequence(@NotNull DdlBuilder builder, @NotNull DasObject sequence, boolean cascade) {
    // Always throws, with a localized message that includes the dialect's display name.
    throw new UnsupportedOperationException(DatabaseMessages.message("ddl.error.drop.sequence", getDisplayName()));
  }

  @Override
  public boolean supportsTableDefinition() {
    return false;
  }

  @Override
  public @NotNull Pair<String, ConcatenationProps> sqlTableDefinition(@NotNull DasObject element) {
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean supportsTableInfo() {
    return false;
  }

  @Override
  public @NotNull Map<String, Object> tryToLoadTableInfo(@NotNull DbTable element, @NotNull DatabaseConnection connection) {
    throw new UnsupportedOperationException();
  }

  @Override
  public @NotNull String tryToLoadTableDefinition(@NotNull DasTable table, @NotNull DatabaseConnection connection) {
    throw new UnsupportedOperationException();
  }

  @Override
  public SearchPath tryToLoadSearchPath(@NotNull DasDataSource system, @NotNull DatabaseConnection connection) throws SQLException {
    Dbms dbms = connection.getDbms();
    // Reads the first column of the query result without concatenating rows.
    String s = DbImplUtil.concatStringResults(connection, dbms, "select currentDatabase()", 1, ConcatenationProps.NO_CONCAT);
    // An empty result means no search path; otherwise the current database becomes a single entry
    // of kind SCHEMA.
    return StringUtil.isEmpty(s) ? null : SearchPath.of(ObjectPath.create(s, ObjectKind.SCHEMA));
  }

  @Override
  public String sqlSetSearchPath(@NotNull SearchPath path) {
    ObjectPath current = path.getCurrent();
    // Only a schema can be made current; any other kind returns null, so no statement is produced.
    if (current.kind != ObjectKind.SCHEMA) return null;

    // A current schema "db" yields use followed by the quoted db.
    return String.format("use %s", quoteIdentifier(current.getDisplayName(), false, false));
  }

  @Override
  public boolean supportsAutoIncrement() {
    return false;
  }

  @Override
  public boolean supportsEmptyTables() {
    return false;
  }

  @Override
  public boolean supportsInsertInto() {
    return true;
  }

  /**
   * Picks the one qualifying level: the qualifier's schema if it has a non-empty name, otherwise
   * its catalog, which may be null.
   */
  private static @Nullable DasObject getDB(@NotNull DasObject qualifier) {
    final DasObject schema = DasUtil.getSchemaObject(qualifier);
    return schema != null && !StringUtil.isEmpty(schema.getName()) ? schema : DasUtil.getCatalogObject(qualifier);
  }

  @Override
  public @NotNull DdlBuilder qualifiedIdentifier(DdlBuilder builder, @NotNull String identifier, @Nullable DasObject object, @NotNull DasObject qualifier) {
    final DasObject db = getDB(qualifier);
    // Only the database level is passed to the reference builder; the other qualifier slots are
    // null.
    return builder.qualifiedRef(object, identifier, db, DasUtil.getName(db), null, null, null, null);
  }

  @Override
  public @NotNull String getBinaryLiteralString(@NotNull byte[] binaryData) {
    // Hex text from DialectUtils, prefixed with 0x.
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
    // Each row of SHOW DATABASES becomes one string in the returned list.
    return DbImplUtil.executeAndGetResult(connection, "SHOW DATABASES", DbImplUtil.RS_AS_STRING_LIST);
  }
}
