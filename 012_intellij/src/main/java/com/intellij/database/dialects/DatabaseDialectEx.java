package com.intellij.database.dialects;

import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.model.DasColumn;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.DasForeignKey;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.DasTable;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.psi.DbTable;
import com.intellij.database.schemaEditor.DasSchemaExporters;
import com.intellij.database.schemaEditor.SchemaEditor;
import com.intellij.database.util.SearchPath;
import com.intellij.database.view.editors.DatabaseEditorCapabilities;
import com.intellij.util.Consumer;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasTypedObject;
import com.intellij.database.model.DasUserDefinedType;
import com.intellij.database.model.DataType;
import com.intellij.database.psi.DbElement;
import com.intellij.database.util.Casing;
import com.intellij.database.util.DasUtil;
import com.intellij.database.util.DdlBuilder;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.util.DbSqlUtil;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.sql.dialects.SqlLanguageDialect;
import com.intellij.sql.dialects.SqlLanguageDialectEx;
import com.intellij.sql.psi.SqlType;
import com.intellij.sql.psi.impl.SqlTypeFactory;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The base of the DBMS dialects, with what the SQL language asks of them besides names: the
 * value type of an object of a data source, and the data type a user-defined type stands for.
 */
public abstract class DatabaseDialectEx implements DatabaseDialect {
  /**
   * The type of the value the object gives where it is used (a column, a routine's result...):
   * the object's data type as the DBMS's SQL dialect sees it; null for objects without one (the SQL dialect types them: a
   * table by its columns).
   */
  public @Nullable SqlType getSqlType(@Nullable PsiElement place, @NotNull DbElement element) {
    // Only typed objects carry a data type. Any other object gets null, so that the SQL dialect
    // types it itself.
    if (!(element instanceof DasTypedObject)) return null;
    DataType dataType = ((DasTypedObject)element).getDataType();
    SqlLanguageDialect sqlDialect = DbSqlUtil.getSqlDialect(getDbms());
    // A dialect that isn't the extended kind can't build the type. It gets UNKNOWN rather than
    // null because the object does have a type.
    return sqlDialect instanceof SqlLanguageDialectEx ? SqlTypeFactory.of(dataType, (SqlLanguageDialectEx)sqlDialect) : SqlType.UNKNOWN;
  }

  /**
   * The data type a user-defined type stands for (a domain's base type, a distinct type's
   * source), or null when it is a type of its own.
   */
  public @Nullable DataType convertUDTToDataType(@NotNull DasUserDefinedType type) {
    return null;
  }

  /**
   * Writes a reference to the qualifier object by the identifier (its name), qualified by what the object is in, as
   * seen from the prefix object (null: from nowhere); by default by its schema.
   */
  public DdlBuilder qualifiedIdentifier(DdlBuilder builder, @NotNull String identifier, @Nullable DasObject prefix, @NotNull DasObject qualifier) {
    // The schema comes from the qualifier. The prefix only tells qualifiedRef where the reference
    // is written from.
    DasObject schema = DasUtil.getSchemaObject(qualifier);
    // By default the schema's name is the only qualifier written; a dialect that also qualifies by
    // database overrides this.
    return builder.qualifiedRef(prefix, identifier, schema, DasUtil.getName(schema), null, null, null, null);
  }

  /**
   * The name of the data type in this DBMS's SQL.
   */
  public @NotNull String getTypeName(@NotNull DataType dataType) {
    // By default the type is written exactly as its specification text reads.
    return dataType.getSpecification();
  }

  /**
   * The identifier as the DBMS reads it, by the given casing of plain and quoted names; by default as
   * {@link #quoteIdentifier(String, boolean, boolean)} writes it.
   */
  public String quoteIdentifier(String identifier, boolean quote, boolean fixCase, @NotNull Casing casing) {
    // The casing is ignored by default; a dialect whose casing varies by data source overrides
    // this.
    return quoteIdentifier(identifier, quote, fixCase);
  }

  /**
   * The schema editor of this DBMS: its exporters into the editor model and what its editors may change.
   */
  public @NotNull SchemaEditor getSchemaEditor() {
    // A new editor is built on each call, from this dialect's capabilities.
    return new SchemaEditor(DasSchemaExporters.createDefaultExporters(), DatabaseEditorCapabilities.createFor(this));
  }

  /**
   * The rules a foreign key's ON UPDATE may take; by default every rule.
   */
  public @NotNull DatabaseEditorCapabilities.ValuesCapability<DasForeignKey.RuleAction> getSupportedFkUpdate() {
    return DatabaseEditorCapabilities.ValuesCapability.supported(true, DasForeignKey.RuleAction.CASCADE, DasForeignKey.RuleAction.values());
  }

  /**
   * The rules a foreign key's ON DELETE may take; by default every rule.
   */
  public @NotNull DatabaseEditorCapabilities.ValuesCapability<DasForeignKey.RuleAction> getSupportedFkDelete() {
    return DatabaseEditorCapabilities.ValuesCapability.supported(true, DasForeignKey.RuleAction.CASCADE, DasForeignKey.RuleAction.values());
  }

  /**
   * When a foreign key may be checked; by default at any time.
   */
  public @NotNull DatabaseEditorCapabilities.ValuesCapability<DasForeignKey.Deferrability> getSupportedFkDeferrable() {
    return DatabaseEditorCapabilities.ValuesCapability.supported(true, DasForeignKey.Deferrability.NOT_DEFERRABLE, DasForeignKey.Deferrability.values());
  }

  /**
   * Whether the name may be written without quotes: it does not start with a digit and holds only letters, digits,
   * '_', '$' and '#' (a dialect narrows this further).
   */
  public boolean isValidPlainIdentifier(@NotNull String id) {
    // An empty name or one led by a digit needs quotes: "1st" fails, while "_tmp$1" passes.
    if (id.isEmpty() || Character.isDigit(id.charAt(0))) return false;
    for (int i = 0; i < id.length(); i++) {
      char c = id.charAt(i);
      // isLetterOrDigit accepts non-ASCII letters and digits too, so "café" passes.
      if (!Character.isLetterOrDigit(c) && c != '_' && c != '$' && c != '#') return false;
    }
    return true;
  }

  /**
   * Whether the alias may be written without quotes (after AS or without it); by default it stays quoted.
   */
  public boolean canUnquoteAlias(@NotNull String alias, boolean afterAs) {
    return false;
  }

  // The statements below are written by the DBMS dialects (AbstractDatabaseDialect); a dialect without them has none.

  public DdlBuilder sqlCreateView(@NotNull DdlBuilder builder, @NotNull DasTable view, @NotNull String definition) {
    // These throw rather than write nothing, so a call for a statement the dialect doesn't write
    // fails at once.
    throw new UnsupportedOperationException();
  }

  public @NotNull DdlBuilder sqlDropView(@NotNull DdlBuilder builder, @NotNull DasTable view, boolean cascade) {
    throw new UnsupportedOperationException();
  }

  public @NotNull DdlBuilder sqlSelectAll(@NotNull DdlBuilder builder, @NotNull DasTable dasTable, @Nullable DasDataSource source, final @Nullable BiConsumer<String, DdlBuilder> whereAppender, final @Nullable Consumer<DdlBuilder> orderAppender, boolean includeRowId, int limit) {
    throw new UnsupportedOperationException();
  }

  public @NotNull DdlBuilder sqlSelectColumns(@NotNull DdlBuilder builder, @NotNull DasTable dasTable, @Nullable DasDataSource source, final @Nullable BiConsumer<String, DdlBuilder> whereAppender, final @Nullable Consumer<DdlBuilder> orderAppender, @NotNull List<DasColumn> columns, boolean includeRowId, int limit) {
    throw new UnsupportedOperationException();
  }

  public @NotNull DdlBuilder sqlDropSequence(@NotNull DdlBuilder builder, @NotNull DasObject sequence, boolean cascade) {
    throw new UnsupportedOperationException();
  }

  public @NotNull DdlBuilder sqlDropProcedure(@NotNull DdlBuilder builder, @NotNull DasRoutine procedure) {
    throw new UnsupportedOperationException();
  }

  public @NotNull DdlBuilder sqlInsertInto(@NotNull DdlBuilder builder, @NotNull DasTable table, @NotNull List<String> columns, @NotNull List<Consumer<DdlBuilder>> values) {
    throw new UnsupportedOperationException();
  }

  public @NotNull DdlBuilder sqlDefinePrototype(@NotNull DdlBuilder builder, @NotNull DasRoutine routine, boolean full, boolean withTypes) {
    throw new UnsupportedOperationException();
  }

  /**
   * DialectUtils.toHexString gives hex digits that a dialect can wrap in its own literal syntax.
   */
  public String getBinaryLiteralString(@NotNull byte[] binaryData) {
    throw new UnsupportedOperationException();
  }

  /**
   * supportsTableDefinition is false by default, matching this throw; a dialect that overrides one
   * should override the other.
   */
  public @NotNull String tryToLoadTableDefinition(@NotNull DasTable table, @NotNull DatabaseConnection connection) throws Exception {
    throw new UnsupportedOperationException();
  }

  public @NotNull Map<String, Object> tryToLoadTableInfo(@NotNull DbTable element, @NotNull DatabaseConnection connection) throws Exception {
    // Paired with supportsTableInfo, which is false by default.
    throw new UnsupportedOperationException();
  }

  public @NotNull String tryToLoadProcedureDefinition(@NotNull DasRoutine proc, @NotNull DatabaseConnection connection) throws Exception {
    throw new UnsupportedOperationException();
  }

  public @NotNull String tryToLoadSynonymDefinition(DasTable tableElement, DatabaseConnection connection) throws Exception {
    throw new UnsupportedOperationException();
  }

  public @NotNull List<String> tryToLoadDatabaseList(@NotNull DatabaseConnection connection) throws Exception {
    // Paired with supportsLoadDatabaseList, which is false by default.
    throw new UnsupportedOperationException();
  }

  public SearchPath tryToLoadSearchPath(@NotNull DasDataSource system, @NotNull DatabaseConnection connection) throws SQLException {
    // Unlike the definition loaders this returns null, meaning no search path, and
    // supportsSearchPath is false to match.
    return null;
  }

  /**
   * The kind of the objects the search path names (a schema, a database); null: the DBMS has no search path.
   */
  public ObjectKind getSearchPathObjectKind() {
    return null;
  }

  /**
   * The statement that sets the search path; null: it can't be set.
   */
  public String sqlSetSearchPath(@NotNull SearchPath path) {
    return null;
  }

  public @Nullable String sqlResetSearchPath() {
    // Null: no statement resets the search path.
    return null;
  }

  public boolean hasRowId(@Nullable DasDataSource source) {
    // No row id by default, whatever the data source, null included.
    return false;
  }

  /**
   * The query that reads the definition of the table from the server, and how the rows it gives are joined into the
   * text; only where {@link #supportsTableDefinition()}.
   */
  public @NotNull Pair<String, DbImplUtil.ConcatenationProps> sqlTableDefinition(@NotNull DasObject element) {
    // Check supportsTableDefinition before calling this.
    throw new UnsupportedOperationException("Table definition is not supported");
  }

  /**
   * The query that reads the view's definition; only where {@link #supportsViewDefinition()}.
   */
  public Pair<String, DbImplUtil.ConcatenationProps> sqlViewDefinition(@NotNull DasObject element) {
    throw new UnsupportedOperationException("View definition is not supported");
  }

  /**
   * The query that reads the routine's definition; only where {@link #supportsProcedureDefinition()}.
   */
  public @NotNull Pair<String, DbImplUtil.ConcatenationProps> sqlProcedureDefinition(@NotNull DasRoutine element) {
    throw new UnsupportedOperationException("Procedure definition is not supported");
  }

  /**
   * The queries that read a package's specification and body; only where {@link #supportsPackageDefinition()}.
   */
  public @NotNull Pair<String, DbImplUtil.ConcatenationProps> sqlPackageDefinition(@NotNull DasObject element) {
    throw new UnsupportedOperationException("Package definition is not supported");
  }

  /**
   * Written together with sqlPackageDefinition and governed by the same flag,
   * supportsPackageDefinition.
   */
  public @NotNull Pair<String, DbImplUtil.ConcatenationProps> sqlPackageBodyDefinition(@NotNull DasObject element) {
    throw new UnsupportedOperationException("Package body definition is not supported");
  }

  /**
   * The query that reads the sequence's definition; only where {@link #supportsSequenceDefinition()}.
   */
  public @NotNull Pair<String, DbImplUtil.ConcatenationProps> sqlSequenceDefinition(@NotNull DasObject element) {
    throw new UnsupportedOperationException("Sequence definition is not supported");
  }

  /**
   * The query that reads the synonym's definition; only where {@link #supportsSynonymDefinition()}.
   */
  public @NotNull Pair<String, DbImplUtil.ConcatenationProps> sqlSynonymDefinition(@NotNull DasObject element) {
    throw new UnsupportedOperationException("Synonym definition is not supported");
  }

  /**
   * Every flag is false here, so a dialect opts into each feature. A flag it turns on needs the
   * matching sql* or tryToLoad* method overridden too, or the call throws.
   */
  public boolean supportsViewDefinition() { return false; }

  public boolean supportsProcedureDefinition() { return false; }

  public boolean supportsSystemViewDefinition() { return false; }

  public boolean supportsInsertDefaultValues() { return false; }

  public boolean supportsInsertDefaultIntoAutoVal() { return false; }

  public boolean supportsTableDefinition() { return false; }

  public boolean supportsTableInfo() { return false; }

  public boolean supportsSearchPath() { return false; }

  public boolean supportsPackageDefinition() { return false; }

  public boolean supportsSequenceDefinition() { return false; }

  public boolean supportsSynonymDefinition() { return false; }

  public boolean supportsAutoIncrement() { return false; }

  public boolean supportsAlterAutoIncrement() { return false; }

  public boolean supportsLoadDatabaseList() { return false; }

  public boolean supportsNotNullColumns() { return false; }

  public boolean supportsDefaults() { return false; }

  public boolean supportsUniqueIndices() { return false; }

  public boolean supportsIndexColumnOrdering() { return false; }

  public boolean supportsEmptyTables() { return false; }

  public boolean supportsAlterColumnType() { return false; }

  public boolean supportsAlterColumnNull() { return false; }

  public boolean supportsAlterColumnDefault() { return false; }

  public boolean supportsCommonTableExpression() { return false; }
}
