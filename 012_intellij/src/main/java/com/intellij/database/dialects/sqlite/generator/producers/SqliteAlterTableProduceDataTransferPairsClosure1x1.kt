package com.intellij.database.dialects.sqlite.generator.producers

import com.intellij.database.dialects.sqlite.model.SqliteTableColumn
import com.intellij.database.model.ElementDelta
import com.intellij.util.Function

/**
 * The change that leads to a column of the new table, or null for a new column.
 */
internal class SqliteAlterTableProduceDataTransferPairsClosure1x1(private val transfer: SqliteAlterTableProduceDataTransferClosure) :
  Function<SqliteTableColumn, ElementDelta<*>?> {
  /**
   * Looks up by the column of the new table. A column without an entry in byTarget gives null.
   */
  override fun `fun`(column: SqliteTableColumn): ElementDelta<*>? = transfer.table.context.byTarget[column]
}
