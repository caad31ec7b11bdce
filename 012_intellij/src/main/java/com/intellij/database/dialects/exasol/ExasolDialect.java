/*
 * Describes the Exasol SQL dialect to the database tooling: which DDL and editing features are
 * offered, how the current schema is read and switched, and how view and routine sources are
 * fetched from the system catalog. Most members are fixed capability answers, while the rest build
 * SQL text or identifiers from model objects. The search path read here is rooted at a database
 * named EXA_DB, and `sqlSetSearchPath` turns its schema leaf back into an `open schema` statement.
 * Shared use goes through the single `INSTANCE`.
 */
package com.intellij.database.dialects.exasol;

import com.intellij.database.Dbms;
import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.dialects.DatabaseDialect;
import com.intellij.database.dialects.base.AbstractDatabaseDialect;
import com.intellij.database.dialects.base.TypeHelper;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.DasForeignKey;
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
import com.intellij.database.view.editors.DatabaseEditorCapabilities;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;

import java.sql.SQLException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ExasolDialect extends AbstractDatabaseDialect implements DatabaseDialect {
  public static final ExasolDialect INSTANCE = new ExasolDialect();

  /**
   * Gives the base dialect an Exasol-specific type helper and an UPPER/EXACT casing pair, which
   * the inherited quoting and name handling then use.
   */
  protected ExasolDialect() {
    super(new TypeHelper.ExasolTypeHelper(), Casing.create(Case.UPPER, Case.EXACT));
  }

  @Override
  public @NotNull Dbms getDbms() {
    return Dbms.EXASOL;
  }

  @Override
  public @NotNull String getDisplayName() {
    return "Exasol";
  }

  @Override
  public boolean supportsTableDefinition() {
    return false;
  }

  @Override
  public SearchPath tryToLoadSearchPath(@NotNull DasDataSource system, @NotNull DatabaseConnection connection) throws SQLException {
    String schemaName = DbImplUtil.concatStringResults(connection, system.getDbms(), "select current_schema", 1, DbImplUtil.ConcatenationProps.NO_CONCAT);
    return (StringUtil.isEmpty(schemaName)) ? null
                                            : SearchPath.of(ObjectPath.create("EXA_DB", ObjectKind.DATABASE).append(schemaName, ObjectKind.SCHEMA));
  }

  @Override
  public String sqlSetSearchPath(@NotNull SearchPath path) {
    var current = path.getCurrent();
    // Only schema and virtual (external) schema leaves can be opened; for any other kind the
    // method returns null and no statement is issued.
    if (current.kind == ObjectKind.SCHEMA || current.kind == ObjectKind.EXTERNAL_SCHEMA) {
      return String.format("open schema %s", quoteIdentifier(current.getName(), false, false));
    }
    return null;
  }

  @Override
  public boolean supportsAlterColumnType() {
    return true;
  }

  @Override
  public boolean supportsAlterColumnNull() {
    return true;
  }

  @Override
  public boolean supportsAlterColumnDefault() {
    return true;
  }

  @Override
  public @NotNull DatabaseEditorCapabilities.ValuesCapability<DasForeignKey.RuleAction> getSupportedFkUpdate() {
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
  public boolean supportsEmptyTables() {
    return false;
  }

  @Override
  public boolean supportsInsertInto() {
    return true;
  }

  @Override
  public @NotNull String getNameForKind(@NotNull ObjectKind kind) {
    // Virtual schemas are named VIRTUAL SCHEMA and foreign tables plain TABLE in generated text;
    // every other kind keeps the base naming.
    if (kind == ObjectKind.EXTERNAL_SCHEMA) return "VIRTUAL SCHEMA";
    if (kind == ObjectKind.FOREIGN_TABLE) return "TABLE";

    return super.getNameForKind(kind);
  }

  @Override
  public boolean supportsAutoIncrement() {
    return true;
  }

  @Override
  public boolean supportsViewDefinition() {
    return true;
  }

  @Override
  public @NotNull DdlBuilder sqlDropSequence(@NotNull DdlBuilder builder, @NotNull DasObject sequence, boolean cascade) {
    // Sequence drops can't be generated for this dialect, so any caller reaching this gets an
    // UnsupportedOperationException.
    throw new UnsupportedOperationException("Unsupported");
  }

  @Override
  public Pair<String, DbImplUtil.ConcatenationProps> sqlViewDefinition(@NotNull DasObject element) {
    String name = element.getName();
    String schemaName = DasUtil.getSchema(element);
    // Names are embedded as SQL string literals with each single quote doubled, so a view named
    // O'B is matched as 'O''B'.
    return Pair.create(
      "SELECT VIEW_TEXT FROM SYS.EXA_USER_VIEWS WHERE VIEW_SCHEMA = '" + schemaName.replace("'", "''") + "' AND VIEW_NAME = '" +
      name.replace("'", "''") + "'", DbImplUtil.ConcatenationProps.NO_CONCAT);
  }

  @Override
  public boolean supportsProcedureDefinition() {
    return true;
  }

  @Override
  public @NotNull Pair<String, DbImplUtil.ConcatenationProps> sqlProcedureDefinition(@NotNull DasRoutine element) {
    String name = element.getName();
    String schemaName = DasUtil.getSchema(element);
    // Routine source is looked up the same way as view text, with the same quote doubling, but in
    // the user functions catalog view.
    return Pair.create(
      "SELECT FUNCTION_TEXT FROM SYS.EXA_USER_FUNCTIONS WHERE FUNCTION_SCHEMA = '" + schemaName.replace("'", "''") +
      "' AND FUNCTION_NAME = '" + name.replace("'", "''") + "'", DbImplUtil.ConcatenationProps.NO_CONCAT);
  }

  @Override
  public boolean isValidPlainIdentifier(@NotNull String identifier) {
    // The identifier must be non-empty, since charAt(0) throws on an empty string. It must start
    // with a letter, and every later character must be a letter, digit, underscore, dollar sign or
    // hash. For example, A1_$# passes this check, while 1A and A-B fail; a passing name still has
    // to satisfy the base dialect's check.
    if (!Character.isLetter(identifier.charAt(0))) return false;

    for (int i = 1, len = identifier.length(); i < len; i++) {
      char c = identifier.charAt(i);

      if (!Character.isLetterOrDigit(c) && c != '_' && c != '$' && c != '#') return false;
    }

    return super.isValidPlainIdentifier(identifier);
  }

  @Override
  public @NotNull DdlBuilder qualifiedIdentifier(DdlBuilder builder, @NotNull String identifier, @Nullable DasObject object, @NotNull DasObject qualifier) {
    DasObject schema = DasUtil.getSchemaObject(qualifier);
    // Names are qualified by their schema, or by the enclosing virtual schema when no plain schema
    // is found. No database or other level is added to the reference.
    DasObject schemaOrExternal = schema != null ? schema : DasUtil.getParentOfKind(qualifier, ObjectKind.EXTERNAL_SCHEMA, false);

    return builder.qualifiedRef(object, identifier, schemaOrExternal, DasUtil.getName(schemaOrExternal), null, null, null, null);
  }

  @Override
  public boolean supportsCommonTableExpression() {
    return true;
  }
}
