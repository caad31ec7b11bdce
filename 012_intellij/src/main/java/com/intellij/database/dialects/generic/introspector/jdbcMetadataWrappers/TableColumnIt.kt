package com.intellij.database.dialects.generic.introspector.jdbcMetadataWrappers

import com.intellij.database.Dbms
import java.io.Closeable
import java.sql.ResultSet

/**
 * The columns of a metadata result (`DatabaseMetaData.getColumns`), row by row; closing it closes the result.
 */
class TableColumnIt(private val rs: ResultSet, private val dbms: Dbms?, val schema: DatabaseMetaDataWrapper.Schema)
  : Iterator<TableColumnIt.Column>, Closeable {

  class Column(
    val table: String,
    val name: String?,
    /** The JDBC type (java.sql.Types). */
    val type: Int,
    val typeName: String?,
    val length: Int,
    val scale: Int,
    val position: Int,
    val nullable: Boolean,
    val def: String?,
    val comment: String?,
    /** Whether the DBMS fills the column itself (identity, auto increment). */
    val autoInc: Boolean
  )

  /**
   * Holds one row read ahead, so hasNext() can answer without losing it.
   */
  private var next: Column? = null
  /**
   * Set once rs.next() returns false, so the result set is not advanced past its end again.
   */
  private var done = false

  /**
   * Reads at most one row per pending item, so repeated calls never skip rows.
   */
  override fun hasNext(): Boolean {
    if (next == null && !done) {
      if (rs.next()) next = read() else done = true
    }
    return next != null
  }

  override fun next(): Column {
    if (!hasNext()) throw NoSuchElementException()
    // Clearing the buffer makes the next hasNext() read the following row.
    return next!!.also { next = null }
  }

  /**
   * Only columnNoNulls marks a column not nullable, so columnNullableUnknown counts as nullable.
   * IS_AUTOINCREMENT is true only for "YES"; an empty or null value is false.
   */
  private fun read() = Column(
    rs.getString("TABLE_NAME"), rs.getString("COLUMN_NAME"), rs.getInt("DATA_TYPE"), rs.getString("TYPE_NAME"),
    rs.getInt("COLUMN_SIZE"), rs.getInt("DECIMAL_DIGITS"), rs.getInt("ORDINAL_POSITION"),
    rs.getInt("NULLABLE") != java.sql.DatabaseMetaData.columnNoNulls, rs.getString("COLUMN_DEF"), rs.getString("REMARKS"),
    rs.getString("IS_AUTOINCREMENT") == "YES")

  override fun close() = rs.close()

  /**
   * The columns grouped by their table (the result comes ordered by table): each item is a table, whose columns
   * [groupIt] gives while it is the current one.
   */
  class Grouping(private val columns: TableColumnIt) : Iterator<Grouping.Table>, Closeable {
    class Table(val name: String)

    private var pending: Column? = null
    private var group: List<Column> = emptyList()

    override fun hasNext(): Boolean = pending != null || columns.hasNext()

    override fun next(): Table {
      // Starts with the row that ended the previous group, if there is one.
      val first = pending ?: columns.next()
      val list = arrayListOf(first)
      pending = null
      while (columns.hasNext()) {
        val c = columns.next()
        // The first row of another table ends the group and is held back for the next call. Rows
        // of one table that are not adjacent would form two groups.
        if (c.table != first.table) {
          pending = c
          break
        }
        list.add(c)
      }
      // Each next() replaces the group, so groupIt() is valid only for the current table.
      group = list
      return Table(first.table)
    }

    /**
     * The columns of the current table.
     */
    fun groupIt(): Iterable<Column> = group

    override fun close() = columns.close()
  }
}
