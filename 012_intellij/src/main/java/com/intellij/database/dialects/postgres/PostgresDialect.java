/*
 * PostgreSQL dialect settings on top of the shared Postgres base. A single shared instance reports
 * its DBMS and feature flags, builds SQL for dropping and describing sequences, decides when an
 * alias may go unquoted, qualifies identifiers by schema, maps labelled user-defined types to
 * value-list data types and appends CTID as a row id.
 */
package com.intellij.database.dialects.postgres;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.DatabaseDialect;
import com.intellij.database.dialects.DialectUtils;
import com.intellij.database.dialects.base.TypeHelper;
import com.intellij.database.dialects.postgres.model.PgDefType;
import com.intellij.database.dialects.postgresbase.PostgresDialectBase;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasUserDefinedType;
import com.intellij.database.model.DataType;
import com.intellij.database.model.properties.DataTypeFactory;
import com.intellij.database.util.Case;
import com.intellij.database.util.Casing;
import com.intellij.database.util.DasUtil;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.util.DbSqlUtil;
import com.intellij.database.util.DdlBuilder;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PostgresDialect extends PostgresDialectBase implements DatabaseDialect {
  /**
   * Shared instance; the constructor is protected, so other code uses this field or a subclass.
   */
  public static final PostgresDialect INSTANCE = new PostgresDialect();

  protected PostgresDialect() {
    super(new TypeHelper.PostgresTypeHelper(), Casing.create(Case.LOWER, Case.EXACT));
  }

  @Override
  public @NotNull Dbms getDbms() {
    return Dbms.POSTGRES;
  }

  @Override
  public @NotNull String getDisplayName() {
    return "PostgreSQL";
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
  public boolean supportsAutoIncrement() {
    return true;
  }

  @Override
  public boolean supportsEmptyTables() {
    return true;
  }

  @Override
  public @NotNull DdlBuilder sqlDropSequence(@NotNull DdlBuilder builder,
                                             @NotNull DasObject sequence,
                                             boolean cascade) {
    return DialectUtils.getDropSequenceSQL(builder, sequence, cascade);
  }

  /**
   * Returns a query, not DDL: selecting from the sequence relation itself, it concatenates that
   * row's increment, bounds, start, cache and cycle flag into a CREATE SEQUENCE statement. The
   * schema goes in as a string literal with each quote doubled, so schema o'x becomes 'o''x'.
   */
  @Override
  public @NotNull Pair<String, DbImplUtil.ConcatenationProps> sqlSequenceDefinition(@NotNull DasObject element) {
    // qualifyReferences(true) makes the FROM clause below name the sequence together with its
    // schema.
    DdlBuilder builder = new DdlBuilder().withDialect(this).qualifyReferences(true);
    return Pair.create(
      "select\n" +
      "  'CREATE SEQUENCE ' || '" + StringUtil.replace(DasUtil.getSchema(element), "'", "''") + "' || '.'   || sequence_name\n" +
      "  || ' INCREMENT BY ' || increment_by\n" +
      "  || ' MINVALUE ' || min_value\n" +
      "  || ' MAXVALUE ' || max_value\n" +
      "  || ' START ' || start_value\n" +
      "  || ' CACHE ' || cache_value\n" +
      "  || case when is_cycled then ' CYCLE' else '' end\n" +
      "  || ';'\n" +
      "from " + builder.qualifiedRef(element).getStatement(),
      DbImplUtil.ConcatenationProps.NO_CONCAT
    );
  }

  @Override
  public boolean canUnquoteAlias(@NotNull String alias, boolean afterAS) {
    // Anything that is not a plain identifier must stay quoted. After AS any plain identifier may
    // be bare; without AS a keyword alias such as order keeps its quotes.
    if (!isValidPlainIdentifier(alias)) return false;
    if (afterAS) return true;
    return !DbSqlUtil.getSqlDialect(getDbms()).getKeywords().contains(alias);
  }

  @Override
  public @NotNull DdlBuilder qualifiedIdentifier(DdlBuilder builder,
                                                 @NotNull String identifier,
                                                 @Nullable DasObject object,
                                                 @NotNull DasObject qualifier) {
    // Whatever object the qualifier is, only its schema and that schema's name are used to qualify
    // the identifier.
    DasObject schema = DasUtil.getSchemaObject(qualifier);
    return builder.qualifiedRef(object, identifier, schema, DasUtil.getName(schema), null, null, null, null);
  }

  @Override
  public @Nullable DataType convertUDTToDataType(@NotNull DasUserDefinedType type) {
    Object delegate = DbImplUtil.unwrap(type);
    // Only PgDefType delegates supply labels; any other type, or one with no labels, yields null.
    // Labels a and b give a value-list type named after the UDT with those two values.
    List<String> labels = delegate instanceof PgDefType ? ((PgDefType)delegate).getLabels() : Collections.emptyList();
    if (labels.isEmpty()) return null;

    return DataTypeFactory.ofValues(null, null, type.getName(), labels, false);
  }

  @Override
  public boolean hasRowId(@Nullable DasDataSource system) {
    return true;
  }

  @Override
  protected @NotNull DdlBuilder appendRowId(@NotNull DdlBuilder builder, @Nullable DasDataSource system) {
    // The leading comma is there because CTID is added after the existing select items; CTID is
    // PostgreSQL's physical row locator.
    return builder.symbol(",").space().literal("CTID");
  }
}
