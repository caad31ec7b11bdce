/*
 * Describes the Sybase dialect on top of the shared T-SQL dialect. It supplies Sybase type
 * handling and exact identifier casing, and renames two object kinds. It reports that foreign-key
 * rule actions, deferrability, common table expressions and auto-increment changes are
 * unsupported. It also builds the SQL used to read metadata. Package, view and procedure sources
 * are all fetched the same way: switch to the object's catalog with use, then call sp_helptext on
 * the qualified name in quotes. Table size and the database list come from sp_spaceused and
 * sp_helpdb.
 */
package com.intellij.database.dialects.sybase;

import com.intellij.database.Dbms;
import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.dialects.DatabaseDialect;
import com.intellij.database.dialects.base.TypeHelper;
import com.intellij.database.dialects.mssql.AbstractTsqlDialect;
import com.intellij.database.model.DasForeignKey;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.psi.DbTable;
import com.intellij.database.util.Case;
import com.intellij.database.util.Casing;
import com.intellij.database.util.DasUtil;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.util.DdlBuilder;
import com.intellij.database.util.QNameUtil;
import com.intellij.database.view.editors.DatabaseEditorCapabilities;
import com.intellij.openapi.util.Pair;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SybaseDialect extends AbstractTsqlDialect implements DatabaseDialect {
  /**
   * A shared instance; the class declares no fields of its own.
   */
  public static final SybaseDialect INSTANCE = new SybaseDialect();

  public SybaseDialect() {
    // Both casing parts are Case.EXACT, so identifiers keep the case they are written in.
    super(new TypeHelper.SybaseTypeHelper(), Casing.create(Case.EXACT, Case.EXACT));
  }

  @NotNull
  @Override
  public Dbms getDbms() {
    return Dbms.SYBASE;
  }

  @Override
  public @NotNull String getDisplayName() {
    return "Sybase";
  }

  @Override
  public @NotNull String getNameForKind(@NotNull ObjectKind kind) {
    // Packages are named PROCEDURE GROUP and routines FUNCTION; every other kind falls back to the
    // T-SQL dialect's name.
    String name = kind == ObjectKind.PACKAGE ? "PROCEDURE GROUP" :
                  kind == ObjectKind.ROUTINE ? "FUNCTION" :
                  super.getNameForKind(kind);
    return name;
  }

  @Override
  public @NotNull DatabaseEditorCapabilities.ValuesCapability<DasForeignKey.RuleAction> getSupportedFkUpdate() {
    // Reports that no rule action is supported for foreign-key updates; the delete and
    // deferrability capabilities below report the same.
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
  public boolean supportsAlterColumnDefault() {
    return true;
  }


  @Override
  public @NotNull Map<String, Object> tryToLoadTableInfo(@NotNull DbTable table, @NotNull DatabaseConnection connection) throws Exception {
    // Puts the table's qualified name, passed through escapeStr, into a quoted sp_spaceused call
    // and returns the resulting row as a map, with rowtotal and rows passed as the extra
    // arguments.
    Map<String, Object> map = DbImplUtil.resultRowAsMap(connection, String.format("EXEC sp_spaceused '%s'", DbImplUtil.escapeStr(
      QNameUtil.getQualifiedName(table))), "rowtotal", "rows");
    return map;
  }

  @Override
  public boolean supportsPackageDefinition() {
    return true;
  }

  @Override
  public @NotNull Pair<String, DbImplUtil.ConcatenationProps> sqlPackageBodyDefinition(@NotNull DasObject p) {
    // No separate body query exists here, so the body request is exactly the package definition
    // request.
    return sqlPackageDefinition(p);
  }

  @Override
  public @NotNull Pair<String, DbImplUtil.ConcatenationProps> sqlPackageDefinition(@NotNull DasObject p) {
    // Doubling each single quote keeps the name inside the sp_helptext literal, so a name o'x is
    // sent as 'o''x'. TIGHT is the concatenation setting returned with the query.
    return Pair.create("use [" + DasUtil.getCatalog(p) + "]\nexec sp_helptext '" +
                       QNameUtil.getQualifiedName(p, this).replace("'", "''") + "'", DbImplUtil.ConcatenationProps.TIGHT);
  }

  @Override
  public @NotNull Pair<String, DbImplUtil.ConcatenationProps> sqlViewDefinition(@NotNull DasObject v) {
    // Views use the same use-catalog plus sp_helptext query as packages.
    return Pair.create("use [" + DasUtil.getCatalog(v) + "]\nexec sp_helptext '" +
                       QNameUtil.getQualifiedName(v, this).replace("'", "''") + "'", DbImplUtil.ConcatenationProps.TIGHT);
  }

  @Override
  public @NotNull Pair<String, DbImplUtil.ConcatenationProps> sqlProcedureDefinition(@NotNull DasRoutine p) {
    DasObject parent = p.getDasParent();
    // A routine whose parent is a package is fetched by the package's name instead of its own. A
    // null parent leaves pkind null, so the routine's own name is used.
    ObjectKind pkind = parent == null ? null : parent.getKind();
    return Pair.create("use [" + DasUtil.getCatalog(p) + "]\nexec sp_helptext '" +
                       QNameUtil.getQualifiedName(pkind == ObjectKind.PACKAGE ? parent : p, this).replace("'", "''") + "'",
                       DbImplUtil.ConcatenationProps.TIGHT);
  }

  @Override
  public @NotNull DdlBuilder qualifiedIdentifier(DdlBuilder builder, @NotNull String identifier, @Nullable DasObject context, @NotNull DasObject qualifier) {
    // The qualifier is ignored and only the bare identifier is written, so this method never adds
    // a schema or catalog prefix.
    return builder.identifier(context, identifier);
  }

  @Override
  public boolean supportsCommonTableExpression() {
    return false;
  }

  @Override
  public boolean supportsAlterAutoIncrement() {
    return false;
  }

  @Override
  public @NotNull List<String> tryToLoadDatabaseList(@NotNull DatabaseConnection connection) throws SQLException {
    // The sp_helpdb result set is turned into a list of strings by RS_AS_STRING_LIST.
    return DbImplUtil.executeAndGetResult(connection, "EXEC sp_helpdb", DbImplUtil.RS_AS_STRING_LIST);
  }
}
