/*
 * Describes the Greenplum SQL dialect as one shared instance built on the Postgres dialect base,
 * overriding its capability flags, identifier handling and DDL generation. It reports support for
 * altering column nullability, defaults and types, for auto-increment, for empty tables and for
 * row ids, but not for procedure definitions, and tryToLoadProcedureDefinition matches that by
 * returning an empty string. A sequence definition comes back as a query to run against the
 * database, not as finished DDL, and row ids are written as the CTID column.
 */
package com.intellij.database.dialects.greenplum;

import com.intellij.database.Dbms;
import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.dialects.DialectUtils;
import com.intellij.database.dialects.base.TypeHelper;
import com.intellij.database.dialects.postgresbase.PostgresDialectBase;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.util.Case;
import com.intellij.database.util.Casing;
import com.intellij.database.util.DasUtil;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.util.DbSqlUtil;
import com.intellij.database.util.DdlBuilder;
import com.intellij.openapi.util.Pair;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GPlumDialect extends PostgresDialectBase {
  public static final GPlumDialect INSTANCE = new GPlumDialect();

  /**
   * Private, so INSTANCE is the only instance and callers share it.
   */
  private GPlumDialect() {
    super(new TypeHelper.PostgresTypeHelper(), Casing.create(Case.LOWER, Case.EXACT));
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
  public boolean supportsAlterColumnType() {
    return true;
  }

  @Override
  public boolean supportsAutoIncrement() {
    return true;
  }

  @Override
  public boolean supportsProcedureDefinition() {
    return false;
  }

  @Override
  public @NotNull DdlBuilder sqlDropSequence(@NotNull DdlBuilder builder, @NotNull DasObject sequence, boolean navigateChildren) {
    return DialectUtils.getDropSequenceSQL(builder, sequence, navigateChildren);
  }

  @Override
  public @NotNull Pair<String, DbImplUtil.ConcatenationProps> sqlSequenceDefinition(@NotNull DasObject o) {
    // qualifyReferences(true) makes the FROM clause name the sequence together with its schema.
    final DdlBuilder builder = new DdlBuilder().withDialect(this).qualifyReferences(true);
    // Returns SQL that selects the sequence's own parameter columns and joins them into a CREATE
    // SEQUENCE statement. For schema public and sequence s the result starts CREATE SEQUENCE
    // public.s INCREMENT BY, and it ends in CYCLE only when is_cycled is true.
    return Pair.create("select\n" +
                       "  'CREATE SEQUENCE ' || '" + DasUtil.getSchema(o) + "' || '.'   || sequence_name\n" +
                       "  || ' INCREMENT BY ' || increment_by\n" +
                       "  || ' MINVALUE ' || min_value\n" +
                       "  || ' MAXVALUE ' || max_value\n" +
                       "  || ' START ' || start_value\n" +
                       "  || ' CACHE ' || cache_value\n" +
                       "  || case when is_cycled then ' CYCLE' else '' end\n" +
                       "  || ';'\n"+
                       "from "  + builder.qualifiedRef(o).getStatement(),
                       DbImplUtil.ConcatenationProps.NO_CONCAT);
  }

  @Override
  public boolean canUnquoteAlias(@NotNull String alias, boolean afterAS) {
    if (!isValidPlainIdentifier(alias)) return false;

    if (afterAS) return true; // unquoted aliases after AS are ok in postgres

    // Without AS, an alias found in the Greenplum SQL keyword set stays quoted.
    return !DbSqlUtil.getSqlDialect(getDbms()).getKeywords().contains(alias);
  }

  @Override
  public @NotNull Dbms getDbms() {
    return Dbms.GREENPLUM;
  }

  @Override
  public @NotNull String getDisplayName() {
    return "Greenplum";
  }

  @Override
  public @NotNull DdlBuilder qualifiedIdentifier(DdlBuilder builder, @NotNull String text, @Nullable DasObject modelObject, @NotNull DasObject context) {
    final DasObject schemaObject = DasUtil.getSchemaObject(context);
    // The qualifier is the schema that holds context, not the schema of modelObject, and the other
    // qualifier parts are passed as null.
    return builder.qualifiedRef(modelObject, text, schemaObject, DasUtil.getName(schemaObject), null, null, null, null);
  }

  @Override
  public boolean supportsEmptyTables() {
    return true;
  }

  @Override
  public boolean hasRowId(@Nullable DasDataSource dataSource) {
    return true;
  }

  @Override
  protected @NotNull DdlBuilder appendRowId(@NotNull DdlBuilder scriptBuilder, @Nullable DasDataSource dataSource) {
    // Adds the row id as an extra select item, so a column list a, b becomes a, b, CTID.
    return scriptBuilder.symbol(",").space().literal("CTID");
  }

  @NotNull
  @Override
  public String tryToLoadProcedureDefinition(@NotNull DasRoutine routine, @NotNull DatabaseConnection connection) throws Exception {
    return "";
  }

  @Override
  public @NotNull String getNameForKind(@NotNull ObjectKind kind) {
    return kind == ObjectKind.FOREIGN_TABLE ? "EXTERNAL TABLE" : super.getNameForKind(kind);
  }
}
