/*
 * Adapts the shared Postgres dialect base to Redshift by overriding capability queries and DDL
 * generation. A single shared instance is exposed, and the constructor passes a Postgres type
 * helper and lower-case name folding up to the base. Most overrides switch features off: foreign
 * key update, delete and deferrable options report as unsupported, column alterations,
 * auto-increment, empty tables and row ids report false, and both sequence DDL calls throw.
 * Qualified names are built against the owning schema, falling back to an external schema when the
 * qualifier has no ordinary one.
 */
package com.intellij.database.dialects.redshift;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.DatabaseDialect;
import com.intellij.database.dialects.base.TypeHelper;
import com.intellij.database.dialects.postgresbase.PostgresDialectBase;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.DasForeignKey;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicNamespace;
import com.intellij.database.util.DasUtil;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.util.DdlBuilder;
import com.intellij.database.view.editors.DatabaseEditorCapabilities;
import com.intellij.openapi.util.Pair;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RedshiftDialect extends PostgresDialectBase implements DatabaseDialect {
  /**
   * The constructor is protected, so outside the package only subclasses can create further
   * instances.
   */
  public static final RedshiftDialect INSTANCE = new RedshiftDialect();

  protected RedshiftDialect() {
    super(new TypeHelper.PostgresTypeHelper(), BasicNamespace.LOWER_CASING);
  }

  @Override
  public @NotNull Dbms getDbms() {
    return Dbms.REDSHIFT;
  }

  @Override
  public @NotNull String getDisplayName() {
    return "Redshift";
  }

  @Override
  public @NotNull String getNameForKind(@NotNull ObjectKind kind) {
    // Foreign tables are reported as EXTERNAL TABLE; every other kind falls through to the base
    // class name.
    return kind == ObjectKind.FOREIGN_TABLE ? "EXTERNAL TABLE" : super.getNameForKind(kind);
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
  public boolean supportsAlterColumnType() {
    return false;
  }

  @Override
  public boolean supportsAlterColumnNull() {
    return false;
  }

  @Override
  public boolean supportsAlterColumnDefault() {
    return false;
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
  public @NotNull DdlBuilder sqlDropSequence(@NotNull DdlBuilder builder, @NotNull DasObject sequence, boolean cascade) {
    // Throws instead of appending to the builder, so any caller that reaches this for Redshift
    // gets an UnsupportedOperationException.
    throw new UnsupportedOperationException("Drop sequence is not supported by Redshift");
  }

  @Override
  public @NotNull Pair<String, DbImplUtil.ConcatenationProps> sqlSequenceDefinition(@NotNull DasObject element) {
    throw new UnsupportedOperationException("Sequence definition is not supported by Redshift");
  }

  @Override
  public @NotNull DdlBuilder qualifiedIdentifier(DdlBuilder builder, @NotNull String identifier, @Nullable DasObject object, @NotNull DasObject qualifier) {
    DasObject schema = DasUtil.getSchemaObject(qualifier);
    if (schema == null) {
      // With no ordinary schema, look for an enclosing external schema instead; if neither exists,
      // schema stays null and is passed on as is.
      schema = DasUtil.getParentOfKind(qualifier, ObjectKind.EXTERNAL_SCHEMA, false);
    }
    // Only the schema level of the reference is filled in; the four trailing slots are passed as
    // null.
    return builder.qualifiedRef(object, identifier, schema, DasUtil.getName(schema), null, null, null, null);
  }

  @Override
  public boolean hasRowId(@Nullable DasDataSource system) {
    // Returns false for every data source, including a null one, without looking at the argument.
    return false;
  }
}
