package com.intellij.database.dialects.exasol.introspector;

import java.util.Date;
import java.util.List;

import org.jetbrains.dekaf.core.Layouts;
import org.jetbrains.dekaf.sql.Scriptum;
import org.jetbrains.dekaf.sql.SqlQuery;

/**
 * The catalog queries of Exasol, by name from {@code ExaIntroQueries.sql}; the rows' fields are named as the columns. The
 * queries of a schema take {@code :schema_name}; {@code #if SEL_ANY_DICT} marks what a user with SELECT ANY DICTIONARY
 * reads from the EXA_DBA views, {@code #if MAJOR_n} what servers from major version n on have.
 */
public final class ExaIntroQueries {
  /**
   * One shared instance. The queries are built once, when the class is loaded.
   */
  public static final ExaIntroQueries QUERIES = new ExaIntroQueries();

  /**
   * Every query below is looked up by the name given to query(). The name must match an entry in
   * the script.
   */
  private final Scriptum myScriptum = Scriptum.of(ExaIntroQueries.class);

  /**
   * The system privileges of the session's user (their names).
   */
  public final SqlQuery<List<String>> retrievePrivileges = myScriptum.query("RetrievePrivileges", Layouts.listOf(Layouts.oneOf(String.class)));
  /**
   * Each struct's field names must equal the column names its query returns, so renaming a field
   * breaks the mapping.
   */
  public final SqlQuery<List<ConnectionInfo>> retrieveConnections = myScriptum.query("RetrieveConnections", Layouts.listOf(Layouts.structOf(ConnectionInfo.class)));
  public final SqlQuery<List<UserInfo>> retrieveUsers = myScriptum.query("RetrieveUsers", Layouts.listOf(Layouts.structOf(UserInfo.class)));
  public final SqlQuery<List<RoleInfo>> retrieveRoles = myScriptum.query("RetrieveRoles", Layouts.listOf(Layouts.structOf(RoleInfo.class)));
  public final SqlQuery<List<SchemaInfo>> retrieveAllSchemas = myScriptum.query("RetrieveAllSchemas", Layouts.listOf(Layouts.structOf(SchemaInfo.class)));
  /**
   * The schema the session has opened, or null.
   */
  public final SqlQuery<String> askOpenedSchema = myScriptum.query("AskOpenedSchema", Layouts.singleOf(String.class));
  public final SqlQuery<List<ObjectInfo>> retrieveAllObjects = myScriptum.query("RetrieveAllObjects", Layouts.listOf(Layouts.structOf(ObjectInfo.class)));
  public final SqlQuery<List<ObjectInfo>> retrieveAllSysObjects = myScriptum.query("RetrieveAllSysObjects", Layouts.listOf(Layouts.structOf(ObjectInfo.class)));
  /**
   * The columns of the schema's tables and views, by table name and position.
   */
  public final SqlQuery<List<ColumnInfo>> retrieveColumns = myScriptum.query("RetrieveColumns", Layouts.listOf(Layouts.structOf(ColumnInfo.class)));
  /**
   * The primary and foreign keys' columns, by table name, constraint name and position.
   */
  public final SqlQuery<List<ConstraintInfo>> retrieveConstraints = myScriptum.query("RetrieveConstraints", Layouts.listOf(Layouts.structOf(ConstraintInfo.class)));
  public final SqlQuery<List<ViewInfo>> retrieveViews = myScriptum.query("RetrieveViews", Layouts.listOf(Layouts.structOf(ViewInfo.class)));
  public final SqlQuery<List<FunctionInfo>> retrieveFunctions = myScriptum.query("RetrieveFunctions", Layouts.listOf(Layouts.structOf(FunctionInfo.class)));
  public final SqlQuery<List<ScriptInfo>> retrieveScripts = myScriptum.query("RetrieveScripts", Layouts.listOf(Layouts.structOf(ScriptInfo.class)));
  /**
   * The virtual schema's properties, one row per name and value.
   */
  public final SqlQuery<List<PropInfo>> retrieveVSchemaProps = myScriptum.query("RetrieveVSchemaProps", Layouts.listOf(Layouts.structOf(PropInfo.class)));
  /**
   * rowOf expects exactly one row: the adapter and last refresh of one virtual schema.
   */
  public final SqlQuery<ExtInfo> retrieveVSchemaExtInfo = myScriptum.query("RetrieveVSchemaExtInfo", Layouts.rowOf(Layouts.structOf(ExtInfo.class)));

  /**
   * The fields keep snake_case because each one is bound to a result column of the same name.
   */
  public static final class ConnectionInfo {
    public String name;
    public String comment;
    public String connection_string;
    public String user_name;
  }

  public static final class UserInfo {
    public String name;
    public String comment;
    public boolean is_system;
  }

  public static final class RoleInfo {
    public String name;
    public String comment;
    public boolean is_system;
  }

  public static final class SchemaInfo {
    public long id;
    public String name;
    public String comment;
    public String owner;
    public boolean is_virtual;
  }

  /**
   * A table, view, function or script (type TABLE, VIEW, FUNCTION, SCRIPT).
   */
  public static final class ObjectInfo {
    public long id;
    public String name;
    public String type;
    public String comment;
  }

  public static final class ColumnInfo {
    public String table_name;
    public boolean is_table;
    /**
     * The column's position within its table.
     */
    public short pos;
    public String name;
    public String comment;
    public String type;
    /**
     * Boxed, so a row without a value stays null instead of turning into false.
     */
    public Boolean is_nullable;
    /**
     * The next value of an identity column, null for other columns.
     */
    public Long ident;
    /**
     * The default expression as text, null when the column has none.
     */
    public String def;
    public boolean is_dist_key;
  }

  public static final class ConstraintInfo {
    public String table_name;
    public String name;
    /**
     * One row per constraint column. A key over several columns comes as several rows with the
     * same table_name and name.
     */
    public boolean is_pk;
    public String column_name;
    public String ref_schema;
    public String ref_table;
    public String ref_column;
  }

  public static final class ViewInfo {
    public String name;
    public String text;
  }

  public static final class FunctionInfo {
    public String name;
    public String text;
  }

  /**
   * A script: its type (SCRIPTING, ADAPTER, UDF) and text.
   */
  public static final class ScriptInfo {
    public String name;
    public String type;
    public String text;
  }

  public static final class PropInfo {
    public String prop_name;
    public String prop_value;
  }

  public static final class ExtInfo {
    public String adapter_script;
    public Date last_refreshed;
    public String last_refreshed_by;
  }
}
