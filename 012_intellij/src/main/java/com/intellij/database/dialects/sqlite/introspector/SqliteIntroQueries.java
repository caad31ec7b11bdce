package com.intellij.database.dialects.sqlite.introspector;

import org.jetbrains.dekaf.core.Layouts;
import org.jetbrains.dekaf.sql.Scriptum;
import org.jetbrains.dekaf.sql.SqlQuery;

import java.util.List;

/**
 * The catalog queries of SQLite (its pragmas and master tables), by name from {@code SqliteIntroQueries.sql}; the rows' fields are
 * named as the columns. A schema's queries name the schema (and table, index) as {@code ${SCHEMA}} ({@code ${TABLE}},
 * {@code ${INDEX}}), quoted by {@link #quote}: a pragma takes no parameters.
 */
public final class SqliteIntroQueries {
  /**
   * One shared instance, so the queries are built once, when this class is first used.
   */
  public static final SqliteIntroQueries QUERIES = new SqliteIntroQueries();

  private final Scriptum myScriptum = Scriptum.of(SqliteIntroQueries.class);

  /**
   * Each query maps every row onto the struct class by field name. Renaming a field of an info
   * class breaks the mapping of its column, which is why the fields keep the catalog's spelling.
   */
  public final SqlQuery<List<SchemaInfo>> listSchemas = myScriptum.query("ListSchemas", Layouts.listOf(Layouts.structOf(SchemaInfo.class)));
  public final SqlQuery<List<CollationInfo>> listCollations = myScriptum.query("ListCollations", Layouts.listOf(Layouts.structOf(CollationInfo.class)));
  public final SqlQuery<List<MajorInfo>> retrieveMajors = myScriptum.query("RetrieveMajors", Layouts.listOf(Layouts.structOf(MajorInfo.class)));
  public final SqlQuery<List<MajorInfo>> retrieveTempMajors = myScriptum.query("RetrieveTempMajors", Layouts.listOf(Layouts.structOf(MajorInfo.class)));
  public final SqlQuery<List<ColumnInfo>> listColumns = myScriptum.query("ListColumns", Layouts.listOf(Layouts.structOf(ColumnInfo.class)));
  public final SqlQuery<List<IndexInfo>> listIndices = myScriptum.query("ListIndices", Layouts.listOf(Layouts.structOf(IndexInfo.class)));
  public final SqlQuery<List<IndexColumnInfo>> listIndexColumns = myScriptum.query("ListIndexColumns", Layouts.listOf(Layouts.structOf(IndexColumnInfo.class)));
  public final SqlQuery<List<ForeignKeyInfo>> listForeignKeys = myScriptum.query("ListForeignKeys", Layouts.listOf(Layouts.structOf(ForeignKeyInfo.class)));
  public final SqlQuery<List<SourceInfo>> retrieveSources = myScriptum.query("RetrieveSources", Layouts.listOf(Layouts.structOf(SourceInfo.class)));
  public final SqlQuery<List<SourceInfo>> retrieveTempSources = myScriptum.query("RetrieveTempSources", Layouts.listOf(Layouts.structOf(SourceInfo.class)));

  /**
   * The name as an SQLite identifier: in double quotes, a double quote in it doubled.
   */
  public static String quote(String name) {
    // For example, a"b becomes "a""b". A null name throws a NullPointerException.
    return '"' + name.replace("\"", "\"\"") + '"';
  }

  public static final class SchemaInfo {
    public String name;
  }

  public static final class CollationInfo {
    public String name;
  }

  public static final class MajorInfo {
    public String type;
    public String name;
    public String tbl_name;
    /**
     * Boxed Integer fields can hold a null column value. The int fields (cid, seqno, id, seq) have
     * no null state.
     */
    public Integer rootpage;
  }

  public static final class ColumnInfo {
    public int cid;
    public String name;
    public String type;
    public Integer notnull;
    public String dflt_value;
  }

  public static final class IndexInfo {
    public String name;
    public Integer unique;
  }

  public static final class IndexColumnInfo {
    public int seqno;
    public String name;
    public Integer desc;
    public String coll;
    public Integer key;
  }

  public static final class ForeignKeyInfo {
    public int id;
    public int seq;
    public String table;
    public String from;
    public String to;
    public String on_update;
    public String on_delete;
  }

  public static final class SourceInfo {
    public String type;
    public String name;
    public String tbl_name;
    public Integer rootpage;
    /**
     * sql is null for indices that SQLite creates on its own for keys.
     */
    public String sql;
  }
}
