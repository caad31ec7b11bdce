package com.intellij.database.dialects.generic.introspector.jdbcMetadataWrappers

import java.sql.DatabaseMetaData
import java.sql.ResultSet

/**
 * What a driver's metadata tells of one schema: its tables, columns, keys, indices, foreign keys and routines, as rows
 * read by the columns' JDBC names.
 */
class DatabaseMetaDataWrapper(private val metaData: DatabaseMetaData) {
  /**
   * A schema as the metadata names it: its name and the catalog it is in (null where the DBMS has no catalogs).
   */
  data class Schema(val name: String, val catalog: String?)

  class Table(val name: String, val type: String, val remarks: String?)

  class Key(val name: String?, val columns: List<String>)

  class Index(val name: String, val unique: Boolean, val columns: List<String>, val descending: Set<String>, val condition: String?)

  class ForeignKey(val name: String?, val columns: List<String>, val refSchema: String?, val refTable: String, val refColumns: List<String>,
                   val updateRule: Int, val deleteRule: Int, val deferrability: Int)

  class Routine(val name: String, val function: Boolean, val remarks: String?)

  class RoutineColumn(val routine: String, val name: String?, val kind: Int, val typeName: String?, val type: Int, val length: Int,
                      val scale: Int, val position: Int, val function: Boolean)

  fun schemas(catalog: String?): List<String> = read(metaData.getSchemas(catalog, null)) { getString("TABLE_SCHEM") }

  fun tables(schema: Schema): List<Table> = read(metaData.getTables(schema.catalog, schema.name, "%", null)) {
    Table(getString("TABLE_NAME"), getString("TABLE_TYPE") ?: "TABLE", getString("REMARKS"))
  }

  fun columns(schema: Schema): TableColumnIt = TableColumnIt(metaData.getColumns(schema.catalog, schema.name, "%", "%"), null, schema)

  fun primaryKey(schema: Schema, table: String): Key? {
    val rows = read(metaData.getPrimaryKeys(schema.catalog, schema.name, table)) {
      Triple(getString("PK_NAME"), getInt("KEY_SEQ"), getString("COLUMN_NAME"))
    }
    if (rows.isEmpty()) return null
    return Key(rows[0].first, rows.sortedBy { it.second }.map { it.third })
  }

  fun indices(schema: Schema, table: String): List<Index> {
    val rows = read(metaData.getIndexInfo(schema.catalog, schema.name, table, false, false)) {
      if (getShort("TYPE") == DatabaseMetaData.tableIndexStatistic || getString("INDEX_NAME") == null) null
      else arrayOf(getString("INDEX_NAME"), getBoolean("NON_UNIQUE"), getInt("ORDINAL_POSITION"), getString("COLUMN_NAME"),
                   getString("ASC_OR_DESC"), getString("FILTER_CONDITION"))
    }.filterNotNull()
    return rows.groupBy { it[0] as String }.map { (name, parts) ->
      val columns = parts.sortedBy { it[2] as Int }
      Index(name, !(parts[0][1] as Boolean), columns.map { it[3] as String? ?: "" },
            columns.filter { it[4] == "D" }.map { it[3] as String? ?: "" }.toSet(), parts[0][5] as String?)
    }
  }

  fun foreignKeys(schema: Schema, table: String): List<ForeignKey> {
    val rows = read(metaData.getImportedKeys(schema.catalog, schema.name, table)) {
      arrayOf(getString("FK_NAME"), getString("PKTABLE_SCHEM"), getString("PKTABLE_NAME"), getString("PKCOLUMN_NAME"),
              getString("FKCOLUMN_NAME"), getInt("KEY_SEQ"), getInt("UPDATE_RULE"), getInt("DELETE_RULE"), getInt("DEFERRABILITY"))
    }
    // a key without a name is told apart by the table it refers to, and from other such keys to that table by how often its
    // column position has already been seen
    val seen = HashMap<Pair<Any?, Any?>, Int>()
    return rows.groupBy { Triple(it[0], it[2], if (it[0] == null) seen.merge(Pair(it[2], it[5]), 1, Int::plus) else 0) }.map { (_, parts) ->
      val columns = parts.sortedBy { it[5] as Int }
      val first = columns[0]
      ForeignKey(first[0] as String?, columns.map { it[4] as String }, first[1] as String?, first[2] as String,
                 columns.map { it[3] as String }, first[6] as Int, first[7] as Int, first[8] as Int)
    }
  }

  fun routines(schema: Schema): List<Routine> {
    val procedures = read(metaData.getProcedures(schema.catalog, schema.name, "%")) {
      Routine(getString("PROCEDURE_NAME"), getShort("PROCEDURE_TYPE") == DatabaseMetaData.procedureReturnsResult.toShort(), getString("REMARKS"))
    }
    val functions = read(metaData.getFunctions(schema.catalog, schema.name, "%")) {
      Routine(getString("FUNCTION_NAME"), true, getString("REMARKS"))
    }
    // a DBMS that lists its functions among the procedures too gives them once, as functions
    return (functions + procedures.filter { p -> functions.none { it.name == p.name } }).distinctBy { it.name }
  }

  fun routineColumns(schema: Schema): List<RoutineColumn> {
    val procedures = read(metaData.getProcedureColumns(schema.catalog, schema.name, "%", "%")) {
      RoutineColumn(getString("PROCEDURE_NAME"), getString("COLUMN_NAME"), getShort("COLUMN_TYPE").toInt(), getString("TYPE_NAME"),
                    getInt("DATA_TYPE"), getInt("LENGTH"), getInt("SCALE"), getInt("ORDINAL_POSITION"), false)
    }
    val functions = read(metaData.getFunctionColumns(schema.catalog, schema.name, "%", "%")) {
      RoutineColumn(getString("FUNCTION_NAME"), getString("COLUMN_NAME"), getShort("COLUMN_TYPE").toInt(), getString("TYPE_NAME"),
                    getInt("DATA_TYPE"), getInt("LENGTH"), getInt("SCALE"), getInt("ORDINAL_POSITION"), true)
    }
    return functions + procedures.filter { p -> functions.none { it.routine == p.routine } }
  }

  private fun <T> read(rs: ResultSet, row: ResultSet.() -> T): List<T> = rs.use {
    val result = ArrayList<T>()
    while (it.next()) result.add(it.row())
    result
  }
}
