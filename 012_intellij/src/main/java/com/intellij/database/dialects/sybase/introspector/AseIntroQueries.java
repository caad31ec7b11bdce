package com.intellij.database.dialects.sybase.introspector;

import com.intellij.database.introspection.LongIdName;

import java.util.List;

import org.jetbrains.dekaf.core.Layouts;
import org.jetbrains.dekaf.sql.Scriptum;
import org.jetbrains.dekaf.sql.SqlQuery;

/**
 * The catalog queries of Sybase ASE, by name from {@code AseIntroQueries.sql}; the rows' fields are named as the columns.
 * The queries of a database read its catalog as {@code ${CATALOG}} (the database's name with ".dbo"), those of a schema
 * (an owner) take {@code :schema_id}.
 */
public final class AseIntroQueries {
  /**
   * One shared instance; all query fields are built once, when the class loads.
   */
  public static final AseIntroQueries QUERIES = new AseIntroQueries();

  /**
   * Queries are looked up by name in the script bound to this class.
   */
  private final Scriptum myScriptum = Scriptum.of(AseIntroQueries.class);

  /**
   * The database the session is in.
   */
  public final SqlQuery<String> retrieveCurrentDatabase = myScriptum.query("RetrieveCurrentDatabase", Layouts.singleOf(String.class));
  /**
   * Each database comes as an id and a name.
   */
  public final SqlQuery<List<LongIdName>> retrieveDatabases = myScriptum.query("RetrieveDatabases", Layouts.listOf(Layouts.structOf(LongIdName.class)));
  /**
   * The owners of objects of the database (its schemas), the session's user first.
   */
  public final SqlQuery<List<LongIdName>> retrieveSchemas = myScriptum.query("RetrieveSchemas", Layouts.listOf(Layouts.structOf(LongIdName.class)));
  /**
   * The schema's tables (U, system ones S), views (V), procedures (P) and functions (F).
   */
  public final SqlQuery<List<OneMajorName>> retrieveMajorNames = myScriptum.query("RetrieveMajorNames", Layouts.listOf(Layouts.structOf(OneMajorName.class)));
  /**
   * The numbered procedures of the schema's procedure groups.
   */
  public final SqlQuery<List<OneProcedure>> retrieveProcedures = myScriptum.query("RetrieveProcedures", Layouts.listOf(Layouts.structOf(OneProcedure.class)));
  /**
   * The columns of tables and views and the arguments of routines, by object (and procedure number) and position.
   */
  public final SqlQuery<List<OneColumnOrArgument>> retrieveColumnsAndArguments = myScriptum.query("RetrieveColumnsAndArguments", Layouts.listOf(Layouts.structOf(OneColumnOrArgument.class)));
  /**
   * The default values of the columns, by table.
   */
  public final SqlQuery<List<OneDefault>> retrieveDefaults = myScriptum.query("RetrieveDefaults", Layouts.listOf(Layouts.structOf(OneDefault.class)));
  /**
   * The indices of the tables (with their key descriptors), by table.
   */
  public final SqlQuery<List<OneIndex>> retrieveIndices = myScriptum.query("RetrieveIndices", Layouts.listOf(Layouts.structOf(OneIndex.class)));
  /**
   * Only up to four column positions per key come from this query; see
   * retrieveWideForeignKeyColumns.
   */
  public final SqlQuery<List<OneForeignKey>> retrieveForeignKeys = myScriptum.query("RetrieveForeignKeys", Layouts.listOf(Layouts.structOf(OneForeignKey.class)));
  /**
   * The columns of the foreign keys with more than four columns (whose rows above name no columns), by key and order.
   */
  public final SqlQuery<List<OneForeignKeyColumn>> retrieveWideForeignKeyColumns = myScriptum.query("RetrieveWideForeignKeyColumns", Layouts.listOf(Layouts.structOf(OneForeignKeyColumn.class)));
  public final SqlQuery<List<OneCheck>> retrieveCheckConstraints = myScriptum.query("RetrieveCheckConstraints", Layouts.listOf(Layouts.structOf(OneCheck.class)));
  public final SqlQuery<List<OneTrigger>> retrieveTriggers = myScriptum.query("RetrieveTriggers", Layouts.listOf(Layouts.structOf(OneTrigger.class)));
  /**
   * The source texts of views, routines and triggers in their parts, by object and part number.
   */
  public final SqlQuery<List<OneSourcePart>> retrieveSources = myScriptum.query("RetrieveSources", Layouts.listOf(Layouts.structOf(OneSourcePart.class)));

  /**
   * type is one letter: U, S, V, P or F.
   */
  public static final class OneMajorName {
    public long id;
    public String name;
    public char type;
    public int state_nr;
  }

  /**
   * id is the group's object, and procedure_position is the procedure's number within it.
   */
  public static final class OneProcedure {
    public int id;
    public short procedure_position;
  }

  /**
   * A column (bits1 the status bits, bits2 the computed ones) or an argument (bits2: output) of the object.
   */
  public static final class OneColumnOrArgument {
    /**
     * Each field takes the value of the result column of the same name, so renaming a field breaks
     * its match.
     */
    public int id;
    public short procedure_position;
    public short colid;
    public String name;
    public String type_name;
    public int length;
    public short prec;
    public short scale;
    public boolean variable;
    public short bits1;
    public short bits2;
  }

  public static final class OneDefault {
    public int id;
    public int position;
    public String text;
  }

  /**
   * An index (bits1, bits2: its status bits) with the descriptors of its key columns (keys1, then keys2).
   */
  public static final class OneIndex {
    public int id;
    public short position;
    public String name;
    public short bits1;
    public short bits2;
    /**
     * keys1 and keys2 are raw bytes, read in that order for the key columns.
     */
    public byte[] keys1;
    public byte[] keys2;
  }

  /**
   * A foreign key with up to four of its columns' positions (involved_columns_count telling how many it has).
   */
  public static final class OneForeignKey {
    public long source_table_id;
    public long source_constraint_id;
    public String source_constraint_name;
    public long target_table_id;
    public short target_index_position;
    /**
     * When this exceeds four, the positions below are not used and the columns come from
     * retrieveWideForeignKeyColumns.
     */
    public int involved_columns_count;
    public short column_position_1;
    public short column_position_2;
    public short column_position_3;
    public short column_position_4;
  }

  public static final class OneForeignKeyColumn {
    public int constraint_id;
    public short column_position;
  }

  public static final class OneCheck {
    public long table_id;
    public long constraint_id;
    public String constraint_name;
    public String definition;
    public short column_position;
  }

  /**
   * A trigger of a table (table_kind 'T') or a view ('V'), with the events it fires on.
   */
  public static final class OneTrigger {
    public int table_id;
    /**
     * 'T' or 'V', as the query returns.
     */
    public char table_kind;
    public long id;
    public String name;
    public int state_nr;
    public boolean instead_of;
    public boolean on_insert;
    public boolean on_update;
    public boolean on_delete;
  }

  public static final class OneSourcePart {
    public long id;
    /**
     * An object's full text is its parts joined in ascending part order.
     */
    public short part;
    public String text;
  }
}
