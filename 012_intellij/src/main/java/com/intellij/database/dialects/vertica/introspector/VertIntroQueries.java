/*
 * Holds one shared set of ready-made SQL queries for reading a Vertica database's catalog, plus
 * the small holder classes their result rows are mapped into. Each query pairs SQL with a Dekaf
 * layout. `rowOf` expects a single row, and `listOf(structOf(...))` turns every row into one
 * holder object, so the snake_case holder field names line up with the query's column names. The
 * time and current-schema queries carry inline SQL. All the others are fetched by name from the
 * Scriptum bound to this class.
 */
package com.intellij.database.dialects.vertica.introspector;

import java.sql.Timestamp;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.dekaf.core.Layouts;
import org.jetbrains.dekaf.sql.Scriptum;
import org.jetbrains.dekaf.sql.SqlQuery;

public final class VertIntroQueries {
  /**
   * One instance is built when the class loads, and its query fields are reused by every caller
   * through this constant.
   */
  static final VertIntroQueries QUERIES = new VertIntroQueries();

  /**
   * Filled from the single row of `select current_schema()`.
   */
  static final class SessionInfo {
    String current_schema;
  }

  static final class DbInfo {
    long id;
    String name;
  }

  static final class ScInfo {
    long id;
    String name;
    String comment;
    /**
     * Boxed `Boolean` and `Long` fields here and below can hold null when a column comes back SQL
     * NULL, so an absent value stays distinct from false or zero.
     */
    Boolean is_system;
    Boolean inherit_privileges;
    String owner;
  }

  static final class SysTableInfo {
    Long id;
    String name;
    String comment;
    Boolean is_view;
  }

  static final class SysViewInfo {
    String name;
    String src;
  }

  static final class TableInfo {
    Long id;
    String name;
    String comment;
    Boolean is_temp;
    Boolean is_flex;
  }

  static final class ViewInfo {
    Long id;
    String name;
    String comment;
    Boolean is_temp;
    Boolean inherit_privileges;
  }

  static final class TableColumnInfo {
    Long table_id;
    String column_name;
    String data_type;
    Short ordinal_position;
    Boolean is_nullable;
    String column_default;
    Boolean is_identity;
  }

  static final class ViewColumnInfo {
    Long table_id;
    String column_name;
    String data_type;
    Short ordinal_position;
  }

  static final class ConstraintInfo {
    Long table_id;
    Long id;
    String name;
    Long foreign_table_id;
    /**
     * A single-character code telling constraint kinds apart; `ConstraintColumnInfo` carries the
     * same field.
     */
    Character constraint_type;
    Boolean is_enabled;
    String predicate;
    String comment;
  }

  /**
   * Has the same `table_id` and `id` fields as `ConstraintInfo`, plus names on the `ref_` side.
   */
  static final class ConstraintColumnInfo {
    Long table_id;
    Long id;
    String name;
    String ref_name;
    String ref_table_name;
    String ref_schema_name;
    Character constraint_type;
  }

  /**
   * Only an id and source text; the UDF source query reuses this shape too.
   */
  static final class ViewSrcInfo {
    Long id;
    String src;
  }

  static final class UdfInfo {
    Long id;
    String class_name;
    String lib_name;
    String name;
    String volatility;
    Boolean is_strict;
    Boolean is_fenced;
    String language;
    String type;
    String comment;
  }

  static final class UdfArgInfo {
    Long proc_id;
    String name;
    String data_type;
    Short ordinal_position;
  }

  /**
   * Argument types and the return come back as single strings per routine, unlike `UdfArgInfo`,
   * which has one row per argument with its own position.
   */
  static final class AggArgInfo {
    Long proc_id;
    String ret;
    String types;
  }

  static final class ProjectionInfo {
    Long table_id;
    Long id;
    String name;
    Boolean is_super;
    String comment;
  }

  static final class ProjectionColumnInfo {
    Long table_id;
    Long proj_id;
    String name;
    Short ordinal_position;
    String data_type;
    String comment;
  }

  static final class TextIndexInfo {
    Long table_id;
    Long id;
    String name;
    String tokenizer;
    String stemmer;
    String comment;
  }

  static final class TextIndexParamInfo {
    Long table_id;
    Long id;
    Short col_num;
  }

  static final class UserInfo {
    Long id;
    String name;
    String profile_name;
    Boolean is_locked;
    String resource_pool;
    /**
     * The caps are kept as text rather than parsed into numbers.
     */
    String memory_cap_kb;
    String temp_space_cap_kb;
    String run_time_cap;
    String default_roles;
    String search_path;
  }

  static final class RoleInfo {
    Long id;
    String name;
  }

  static final class SequenceInfo {
    Long id;
    String name;
    Long table_id;
    Long cache;
    Boolean cycle;
    Long increment_by;
    Long minimum;
    Long maximum;
    Long current_value;
    String comment;
  }

  /**
   * Must stay above the query fields that call `myScriptum.query`, because instance initializers
   * run in textual order; moved below them, those initializers would read a null field.
   */
  @NotNull
  private final Scriptum myScriptum = Scriptum.of(VertIntroQueries.class);

  /**
   * One row holding one value, read as a `Timestamp`.
   */
  final SqlQuery<Timestamp> askForTimeNow =
    new SqlQuery<>("select now()", Layouts.rowOf(Layouts.oneOf(Timestamp.class)));
  /**
   * One row mapped into a `SessionInfo` by its single column.
   */
  final SqlQuery<SessionInfo> retrieveSessionInfo =
    new SqlQuery<>("select current_schema()", Layouts.rowOf(Layouts.structOf(SessionInfo.class)));

  /**
   * Every remaining query looks up its SQL by the given name and returns all rows as a list, which
   * is empty when the catalog has no matches.
   */
  final SqlQuery<List<DbInfo>> retrieveDatabases =
    myScriptum.query("RetrieveDatabases", Layouts.listOf(Layouts.structOf(DbInfo.class)));
  final SqlQuery<List<ScInfo>> retrieveSchemas =
    myScriptum.query("RetrieveSchemas", Layouts.listOf(Layouts.structOf(ScInfo.class)));
  final SqlQuery<List<SysTableInfo>> retrieveSysTables =
    myScriptum.query("RetrieveSystemTables", Layouts.listOf(Layouts.structOf(SysTableInfo.class)));
  final SqlQuery<List<SysViewInfo>> retrieveSysViewSources =
    myScriptum.query("RetrieveSystemViewSources", Layouts.listOf(Layouts.structOf(SysViewInfo.class)));
  final SqlQuery<List<TableInfo>> retrieveTables =
    myScriptum.query("RetrieveTables", Layouts.listOf(Layouts.structOf(TableInfo.class)));
  final SqlQuery<List<ViewInfo>> retrieveViews =
    myScriptum.query("RetrieveViews", Layouts.listOf(Layouts.structOf(ViewInfo.class)));
  final SqlQuery<List<TableColumnInfo>> retrieveTableColumns =
    myScriptum.query("RetrieveTableColumns", Layouts.listOf(Layouts.structOf(TableColumnInfo.class)));
  final SqlQuery<List<ViewColumnInfo>> retrieveViewColumns =
    myScriptum.query("RetrieveViewColumns", Layouts.listOf(Layouts.structOf(ViewColumnInfo.class)));

  final SqlQuery<List<ConstraintInfo>> retrieveConstraints =
    myScriptum.query("RetrieveConstraints", Layouts.listOf(Layouts.structOf(ConstraintInfo.class)));
  final SqlQuery<List<ConstraintColumnInfo>> retrieveConstraintColumns =
    myScriptum.query("RetrieveConstraintColumns", Layouts.listOf(Layouts.structOf(ConstraintColumnInfo.class)));

  final SqlQuery<List<ViewSrcInfo>> retrieveViewSources =
    myScriptum.query("RetrieveViewSources", Layouts.listOf(Layouts.structOf(ViewSrcInfo.class)));
  final SqlQuery<List<UdfInfo>> retrieveUdfs = myScriptum.query("RetrieveUDFs", Layouts.listOf(Layouts.structOf(UdfInfo.class)));
  final SqlQuery<List<UdfArgInfo>> retrieveUdfArgs =
    myScriptum.query("RetrieveUDFArguments", Layouts.listOf(Layouts.structOf(UdfArgInfo.class)));
  final SqlQuery<List<AggArgInfo>> retrieveAggArgs =
    myScriptum.query("RetrieveAggregateArguments", Layouts.listOf(Layouts.structOf(AggArgInfo.class)));
  /**
   * Reuses `ViewSrcInfo` because UDF sources have the same id-plus-text shape as view sources.
   */
  final SqlQuery<List<ViewSrcInfo>> retrieveUdfSources =
    myScriptum.query("RetrieveUDFSources", Layouts.listOf(Layouts.structOf(ViewSrcInfo.class)));

  final SqlQuery<List<ProjectionInfo>> retrieveProjections =
    myScriptum.query("RetrieveProjections", Layouts.listOf(Layouts.structOf(ProjectionInfo.class)));
  final SqlQuery<List<ProjectionColumnInfo>> retrieveProjectionColumns =
    myScriptum.query("RetrieveProjectionColumns", Layouts.listOf(Layouts.structOf(ProjectionColumnInfo.class)));

  final SqlQuery<List<TextIndexInfo>> retrieveTextIndices =
    myScriptum.query("RetrieveTextIndices", Layouts.listOf(Layouts.structOf(TextIndexInfo.class)));
  final SqlQuery<List<TextIndexParamInfo>> retrieveTextIndexParams =
    myScriptum.query("RetrieveTextIndexParams", Layouts.listOf(Layouts.structOf(TextIndexParamInfo.class)));

  final SqlQuery<List<UserInfo>> retrieveUsers =
    myScriptum.query("RetrieveUsers", Layouts.listOf(Layouts.structOf(UserInfo.class)));
  final SqlQuery<List<RoleInfo>> retrieveRoles =
    myScriptum.query("RetrieveRoles", Layouts.listOf(Layouts.structOf(RoleInfo.class)));

  final SqlQuery<List<SequenceInfo>> retrieveSequences =
    myScriptum.query("RetrieveSequences", Layouts.listOf(Layouts.structOf(SequenceInfo.class)));
}
