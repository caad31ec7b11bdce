/*
 * Supplies the DB2-wide parts of a database dialect. It reports which table-info, alter-column,
 * view and insert features the editor may offer, and which foreign-key rules apply to updates,
 * deletes and deferrability. It also builds the DB2-specific SQL pieces: the `syscat.tables` info
 * query, qualified names that can include a routine's package, `BLOB` binary literals and `FETCH
 * FIRST` row limits. Subclasses pass in the type helper and casing through the constructor.
 */
package com.intellij.database.dialects.db2;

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
import com.intellij.database.psi.DbTable;
import com.intellij.database.util.Casing;
import com.intellij.database.util.DasUtil;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.util.DdlBuilder;
import com.intellij.database.view.editors.DatabaseEditorCapabilities;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractDb2Dialect extends AbstractDatabaseDialect implements DatabaseDialect {
  protected AbstractDb2Dialect(TypeHelper typeHelper, Casing casing) {
    super(typeHelper, casing);
  }

  @Override
  public boolean supportsTableInfo() {
    return true;
  }

  @NotNull
  @Override
  public Map<String, Object> tryToLoadTableInfo(@NotNull DbTable element, @NotNull DatabaseConnection connection) throws Exception {
    Dbms dbms = connection.getDbms();
    // The schema is escaped as a quoted string, but the name lands in a `LIKE` pattern whose
    // escape character is `#`, so it goes through `escapeSql` with the connection's dbms instead.
    // The trailing arguments pair each selected column with the key it is reported under, for
    // example `CARD` as "rows" and `CREATE_TIME` as "created".
    Map<String, Object> map =
      DbImplUtil.resultRowAsMap(connection,
                                String.format("SELECT tabname, card, collationname, create_time FROM syscat.tables"
                                              + " WHERE tabschema = '%s' AND tabname LIKE '%s' ESCAPE '#'",
                                              DbImplUtil.escapeStr(DasUtil.getSchema(element)), DbImplUtil.escapeSql(element.getName(), true, dbms)),
                                "CARD", "rows", "COLLATIONNAME", "collation", "CREATE_TIME", "created");
    return map;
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
  public DatabaseEditorCapabilities.ValuesCapability<DasForeignKey.RuleAction> getSupportedFkUpdate() {
    // Update rules offer only NO_ACTION and RESTRICT, while delete rules also offer CASCADE and
    // SET_NULL; keep the two lists separate.
    return DatabaseEditorCapabilities.ValuesCapability.supported(true, DasForeignKey.RuleAction.NO_ACTION, DasForeignKey.RuleAction.RESTRICT);
  }

  @NotNull
  @Override
  public DatabaseEditorCapabilities.ValuesCapability<DasForeignKey.RuleAction> getSupportedFkDelete() {
    return DatabaseEditorCapabilities.ValuesCapability.supported(true, DasForeignKey.RuleAction.CASCADE, DasForeignKey.RuleAction.NO_ACTION, DasForeignKey.RuleAction.SET_NULL, DasForeignKey.RuleAction.RESTRICT);
  }

  @NotNull
  @Override
  public DatabaseEditorCapabilities.ValuesCapability<DasForeignKey.Deferrability> getSupportedFkDeferrable() {
    // DB2 foreign keys offer no deferrability choice, so the editor gets an unsupported capability
    // for the whole enum.
    return DatabaseEditorCapabilities.ValuesCapability.unsupported(DasForeignKey.Deferrability.class);
  }

  @Override
  public boolean supportsViewDefinition() {
    return true;
  }

  /**
   * Returning false means a table must be declared with at least one column.
   */
  @Override
  public boolean supportsEmptyTables() { return false;}

  @Override
  public boolean supportsInsertInto() {
    return true;
  }

  @NotNull
  @Override
  public DdlBuilder qualifiedIdentifier(DdlBuilder builder, @NotNull String identifier, @Nullable DasObject prefix, @NotNull DasObject qualifier) {
    // Schema and catalog are looked up from the qualifier itself, so the same path works for
    // tables, routines and other objects.
    DasObject schema = DasUtil.getSchemaObject(qualifier);
    DasObject catalog = DasUtil.getCatalogObject(qualifier);
    // A package part appears only for a routine with a non-null package name, and then the
    // routine's parent is taken as that package. For a routine in package M under schema S,
    // `qualifiedRef` receives S, the catalog and M. For a table, the package and its name stay
    // null.
    String pkgName = qualifier instanceof DasRoutine ? ((DasRoutine)qualifier).getPackageName() : null;
    DasObject pkg = pkgName == null ? null : qualifier.getDasParent();
    return builder.qualifiedRef(prefix, identifier, schema, DasUtil.getName(schema), catalog, DasUtil.getName(catalog), pkg, pkgName);
  }

  @NotNull
  @Override
  public String getBinaryLiteralString(@NotNull byte[] binaryData) {
    // Each byte becomes two hex digits, so a 3-byte array yields `BLOB(x'` plus six hex characters
    // and `')`.
    return "BLOB(x'" + DialectUtils.toHexString(binaryData) + "')";
  }

  @NotNull
  @Override
  protected DdlBuilder appendLimit(@NotNull DdlBuilder builder, @Nullable DasDataSource system, int rowsLimit) {
    // Every DB2 data source gets the same limit clause, so `system` is ignored and only
    // `rowsLimit` reaches `fetchFirst`.
    return fetchFirst(builder, rowsLimit);
  }
}
