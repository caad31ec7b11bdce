package com.intellij.database.dialects.clickhouse.introspector;

import java.util.List;

import org.jetbrains.dekaf.core.Layouts;
import org.jetbrains.dekaf.sql.Scriptum;
import org.jetbrains.dekaf.sql.SqlQuery;

/**
 * The catalog queries of ClickHouse, by name from {@code CHouseIntroQueries.sql}; the rows' fields are named as the columns.
 * The tables and columns of a schema take its name as the free parameter; a single object's source takes its name as
 * {@code ${FQN}}; {@code #if TMPTAB} marks what servers from 1.1.54356 on have.
 */
public final class CHouseIntroQueries {
  /**
   * One shared instance. Its queries are loaded once, when this class is initialized.
   */
  public static final CHouseIntroQueries QUERIES = new CHouseIntroQueries();

  /**
   * Queries are looked up by name in the script resource that belongs to this class.
   */
  private final Scriptum myScriptum = Scriptum.of(CHouseIntroQueries.class);

  public final SqlQuery<List<String>> retrieveSchemas = myScriptum.query("RetrieveSchemas", Layouts.listOf(Layouts.oneOf(String.class)));
  public final SqlQuery<List<TableInfo>> retrieveTables = myScriptum.query("RetrieveTables", Layouts.listOf(Layouts.structOf(TableInfo.class)));
  public final SqlQuery<List<ColumnInfo>> retrieveColumns = myScriptum.query("RetrieveColumns", Layouts.listOf(Layouts.structOf(ColumnInfo.class)));
  public final SqlQuery<List<FunctionInfo>> retrieveFunctions = myScriptum.query("RetrieveFunctions", Layouts.listOf(Layouts.structOf(FunctionInfo.class)));
  /**
   * SHOW CREATE of the object ${FQN}: its statement.
   */
  public final SqlQuery<String> retrieveTableSource = myScriptum.query("RetrieveTableSource", Layouts.singleOf(String.class));

  public static final class TableInfo {
    public String name;
    public String engine;
    /**
     * Field names match the result columns, hence snake_case. Renaming a field breaks the row
     * mapping.
     */
    public boolean is_temporary;
  }

  /**
   * A column; the rows come by table, each table's columns in their order.
   */
  public static final class ColumnInfo {
    public String table;
    public String name;
    public String type;
    /**
     * Null when the column has no default; default_expression then is too.
     */
    public String default_kind;
    public String default_expression;
  }

  public static final class FunctionInfo {
    public String name;
    public boolean is_aggregate;
  }
}
