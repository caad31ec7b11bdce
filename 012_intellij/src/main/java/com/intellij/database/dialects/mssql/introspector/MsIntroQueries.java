package com.intellij.database.dialects.mssql.introspector;

import com.intellij.database.introspection.LongIdName;

import java.util.Date;
import java.util.List;

import org.jetbrains.dekaf.core.Layouts;
import org.jetbrains.dekaf.sql.Scriptum;
import org.jetbrains.dekaf.sql.SqlQuery;

/**
 * The catalog queries of SQL Server, by name from {@code MsIntroQueries.sql}; the rows' fields are named as the columns. The
 * queries of a database read its catalog as {@code ${CATALOG}} (the quoted database name with ".sys"), those of a schema
 * take {@code :schema_id}.
 */
public final class MsIntroQueries {
  /**
   * One shared instance; each query is read once from the script.
   */
  public static final MsIntroQueries QUERIES = new MsIntroQueries();

  /**
   * The script is found from this class, so the class and MsIntroQueries.sql move and rename
   * together.
   */
  private final Scriptum myScriptum = Scriptum.of(MsIntroQueries.class);

  /**
   * The database the session is in.
   */
  public final SqlQuery<String> retrieveCurrentDatabase = myScriptum.query("RetrieveCurrentDatabase", Layouts.singleOf(String.class));
  /**
   * The id and name of each database on the server.
   */
  public final SqlQuery<List<LongIdName>> retrieveDatabases = myScriptum.query("RetrieveDatabases", Layouts.listOf(Layouts.structOf(LongIdName.class)));
  /**
   * What changes when a database is made anew under the same name (its creation time and identity).
   */
  public final SqlQuery<String> retrieveFingerprint = myScriptum.query("RetrieveFingerprint", Layouts.singleOf(String.class));
  /**
   * The schemas of the database, the user's default schema first.
   */
  public final SqlQuery<List<OneSchema>> retrieveSchemas = myScriptum.query("RetrieveSchemas", Layouts.listOf(Layouts.structOf(OneSchema.class)));
  /**
   * Tables, views and routines of one schema, with their creation and modification times.
   */
  public final SqlQuery<List<OneObject>> retrieveObjects = myScriptum.query("RetrieveObjects", Layouts.listOf(Layouts.structOf(OneObject.class)));
  /**
   * The columns of the schema's tables and views, by object and position.
   */
  public final SqlQuery<List<OneColumn>> retrieveColumns = myScriptum.query("RetrieveColumns", Layouts.listOf(Layouts.structOf(OneColumn.class)));
  public final SqlQuery<List<OneCheckConstraints>> retrieveCheckConstraints = myScriptum.query("RetrieveCheckConstraints", Layouts.listOf(Layouts.structOf(OneCheckConstraints.class)));
  public final SqlQuery<List<OneIndex>> retrieveIndices = myScriptum.query("RetrieveIndices", Layouts.listOf(Layouts.structOf(OneIndex.class)));
  /**
   * The columns of the indices, by object, index and position in the index.
   */
  public final SqlQuery<List<OneIndexColumn>> retrieveIndexColumns = myScriptum.query("RetrieveIndexColumns", Layouts.listOf(Layouts.structOf(OneIndexColumn.class)));
  public final SqlQuery<List<OneTrigger>> retrieveTriggers = myScriptum.query("RetrieveTriggers", Layouts.listOf(Layouts.structOf(OneTrigger.class)));

  /**
   * Nothing beyond the id and name of LongIdName.
   */
  public static final class OneSchema extends LongIdName {
  }

  /**
   * A table (type U), view (V) or routine (P, FN, IF, TF).
   */
  public static final class OneObject {
    public long object_id;
    public String name;
    public String type;
    public Date create_date;
    public Date modify_date;
  }

  public static final class OneColumn {
    public int object_id;
    public short column_position;
    public String name;
    public boolean is_nullable;
    public String type_name;
    public int max_length;
    public int precision;
    /**
     * The scale fits in a byte.
     */
    public byte scale;
    public String default_expression;
    public boolean is_computed;
    public boolean is_hidden;
    /**
     * Boxed, so a column that is not an identity can carry null in these three.
     */
    public Long identity_seed_value;
    public Long identity_increment_value;
    public Long identity_last_value;
    public long default_constraint_object_id;
    public String default_constraint_name;
    public Date default_constraint_modify_date;
    /**
     * True when the server named the default constraint itself.
     */
    public boolean default_constraint_name_is_surrogate;
  }

  public static final class OneCheckConstraints {
    public long table_id;
    public long constraint_id;
    public String name;
    /**
     * True when the server named the check itself.
     */
    public boolean is_system_named;
    public Date create_date;
    public Date modify_date;
    /**
     * The column of a check on one column, else null.
     */
    public String column_name;
    public String definition;
  }

  public static final class OneIndex {
    public long object_id;
    /**
     * Together with object_id this names one index of one table.
     */
    public short position;
    public String name;
    public boolean is_unique;
    /**
     * 1 for a clustered index.
     */
    public int type;
    /**
     * Null for an index with no filter.
     */
    public String filter_definition;
  }

  public static final class OneIndexColumn {
    public long object_id;
    public short index_position;
    public String column_name;
    /**
     * An included column goes in the index's include clause, not its key.
     */
    public boolean is_included;
    public boolean is_descending;
  }

  public static final class OneTrigger {
    public long table_id;
    public long trigger_id;
    public String name;
    /**
     * The events as bits: 1 insert, 2 update, 4 delete.
     */
    public byte events;
    public byte first_events;
    public byte last_events;
    public boolean is_instead_of_trigger;
    public boolean is_not_for_replication;
    public boolean is_disabled;
    /**
     * Set for a trigger whose definition is encrypted.
     */
    public boolean encrypted;
    public Date create_date;
    public Date modify_date;
  }
}
