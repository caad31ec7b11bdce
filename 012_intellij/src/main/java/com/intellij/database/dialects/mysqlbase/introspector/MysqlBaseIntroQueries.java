package com.intellij.database.dialects.mysqlbase.introspector;

import java.util.Date;
import java.util.List;

import org.jetbrains.dekaf.core.Layouts;
import org.jetbrains.dekaf.sql.Scriptum;
import org.jetbrains.dekaf.sql.SqlQuery;

/**
 * The catalog queries of MySQL and MariaDB, by name from {@code MysqlBaseIntroQueries.sql}; the rows' fields are named as the
 * columns. The queries of a schema take {@code :schema_name} (and {@code :table_schema}, {@code :index_schema} where the
 * introspector sets them); a single object's source takes its quoted name as {@code ${FQN}}.
 */
public final class MysqlBaseIntroQueries {
  /**
   * One shared instance, so every query is built once when the class loads.
   */
  public static final MysqlBaseIntroQueries QUERIES = new MysqlBaseIntroQueries();

  /**
   * Field initializers run top to bottom, so this must stay above the queries that read from it.
   */
  private final Scriptum myScriptum = Scriptum.of(MysqlBaseIntroQueries.class);

  /**
   * Read as one value from one row.
   */
  public final SqlQuery<Integer> parametersTableExists = myScriptum.query("ParametersTableExists", Layouts.singleOf(Integer.class));
  /**
   * Each row is mapped onto the public fields by column name, so renaming a field in a row class
   * below breaks the mapping for that column.
   */
  public final SqlQuery<List<Schema>> querySchemas = myScriptum.query("QuerySchemas", Layouts.listOf(Layouts.structOf(Schema.class)));
  public final SqlQuery<Integer> queryCasing = myScriptum.query("QueryCasing", Layouts.singleOf(Integer.class));
  public final SqlQuery<List<Collation>> queryCollations = myScriptum.query("QueryCollations", Layouts.listOf(Layouts.structOf(Collation.class)));
  public final SqlQuery<List<Table>> queryTablesAndViews = myScriptum.query("QueryTablesAndViews", Layouts.listOf(Layouts.structOf(Table.class)));
  public final SqlQuery<List<Column>> queryColumns = myScriptum.query("QueryColumns", Layouts.listOf(Layouts.structOf(Column.class)));
  public final SqlQuery<List<Index>> queryIndices = myScriptum.query("QueryIndices", Layouts.listOf(Layouts.structOf(Index.class)));
  public final SqlQuery<List<Constraint>> queryConstraints = myScriptum.query("QueryConstraints", Layouts.listOf(Layouts.structOf(Constraint.class)));
  /**
   * The same without ORDER BY in GROUP_CONCAT, for servers that do not have it.
   */
  public final SqlQuery<List<Constraint>> queryNoObConstraints = myScriptum.query("QueryNoObConstraints", Layouts.listOf(Layouts.structOf(Constraint.class)));
  public final SqlQuery<List<Routine>> queryRoutines = myScriptum.query("QueryRoutines", Layouts.listOf(Layouts.structOf(Routine.class)));
  public final SqlQuery<List<Parameter>> queryRoutineParams = myScriptum.query("QueryRoutineParams", Layouts.listOf(Layouts.structOf(Parameter.class)));
  public final SqlQuery<List<Routine>> queryRoutineSources = myScriptum.query("QueryRoutineSources", Layouts.listOf(Layouts.structOf(Routine.class)));
  public final SqlQuery<List<View>> queryViews = myScriptum.query("QueryViews", Layouts.listOf(Layouts.structOf(View.class)));
  public final SqlQuery<List<Trigger>> queryTriggers = myScriptum.query("QueryTriggers", Layouts.listOf(Layouts.structOf(Trigger.class)));
  public final SqlQuery<List<Trigger>> queryTriggerSources = myScriptum.query("QueryTriggerSources", Layouts.listOf(Layouts.structOf(Trigger.class)));
  public final SqlQuery<List<Event>> queryEvents = myScriptum.query("QueryEvents", Layouts.listOf(Layouts.structOf(Event.class)));
  public final SqlQuery<List<Event>> queryEventSources = myScriptum.query("QueryEventSources", Layouts.listOf(Layouts.structOf(Event.class)));
  /**
   * SHOW CREATE of the object ${FQN}: the row's columns (name, statement, ...).
   */
  public final SqlQuery<String[]> retrieveOneTableSource = myScriptum.query("RetrieveOneTableSource", Layouts.rowOf(Layouts.arrayOf(2, String.class)));
  public final SqlQuery<String[]> retrieveOneFunctionSource = myScriptum.query("RetrieveOneFunctionSource", Layouts.rowOf(Layouts.arrayOf(3, String.class)));
  public final SqlQuery<String[]> retrieveOneProcedureSource = myScriptum.query("RetrieveOneProcedureSource", Layouts.rowOf(Layouts.arrayOf(3, String.class)));
  public final SqlQuery<String[]> retrieveOneTriggerSource = myScriptum.query("RetrieveOneTriggerSource", Layouts.rowOf(Layouts.arrayOf(3, String.class)));
  public final SqlQuery<String[]> retrieveOneEventSource = myScriptum.query("RetrieveOneEventSource", Layouts.rowOf(Layouts.arrayOf(4, String.class)));

  public static final class Schema {
    public String schema_name;
    public String default_collation_name;
  }

  public static final class Collation {
    public String collation_name;
    public String character_set_name;
    public boolean is_default;
  }

  public static final class Table {
    public String table_name;
    public String table_type;
    public String table_comment;
    public String engine;
    public String table_collation;
  }

  public static final class Column {
    public String table_name;
    public String column_name;
    public short ordinal_position;
    public String column_type;
    public String column_comment;
    public String column_default;
    /**
     * Kept as the catalog's text ("YES" or "NO"), not as a boolean.
     */
    public String is_nullable;
    public String extra;
    public String collation_name;
    public String generation_expression;
  }

  public static final class Index {
    public String table_name;
    public String index_name;
    /**
     * True for an index that allows duplicates, so a unique index has false here.
     */
    public boolean non_unique;
    /**
     * The columns in their order, one a line.
     */
    public String column_names;
    public String index_type;
    public String index_comment;
  }

  public static final class Constraint {
    public String table_name;
    public String constraint_name;
    public String constraint_type;
    public String column_names;
    public String referenced_table_schema;
    public String referenced_table_name;
    public String ref_column_names;
    public String update_rule;
    public String delete_rule;
  }

  public static final class Routine {
    /**
     * Parameter rows carry the same specific_name, which ties them to their routine.
     */
    public String specific_name;
    public String routine_type;
    public String dtd_identifier;
    public String routine_comment;
    public String definer;
    public String routine_definition;
  }

  public static final class Parameter {
    public String specific_name;
    /**
     * For a function, position 0 is its return value; the declared parameters count from 1.
     */
    public int ordinal_position;
    public String parameter_name;
    public String parameter_mode;
    public String dtd_identifier;
  }

  public static final class View {
    public String table_name;
    public String view_definition;
    public String definer;
  }

  public static final class Trigger {
    /**
     * The table the trigger fires on.
     */
    public String event_object_table;
    public String trigger_name;
    public String action_timing;
    public String event_manipulation;
    public String definer;
    public String action_statement;
  }

  public static final class Event {
    public String event_name;
    public String event_comment;
    public String definer;
    public boolean recurring;
    /**
     * Kept as text together with interval_field, so the pair can be written back as it was read.
     */
    public String interval_value;
    public String interval_field;
    public String starts;
    public String ends;
    /**
     * Boxed, unlike recurring, so it can hold null.
     */
    public Boolean preserve;
    public String status;
    /**
     * Null for an event that has not run yet.
     */
    public Date last_executed;
    public String event_definition;
  }
}
