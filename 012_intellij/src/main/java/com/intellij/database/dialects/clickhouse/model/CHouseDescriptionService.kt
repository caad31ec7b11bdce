/*
 * Builds the short description text for ClickHouse tables and table columns and hands every other
 * element to the base service. Tables get " T" when temporary plus their engine and parameters;
 * columns get " M" when they are GENERATED_STORED.
 */
package com.intellij.database.dialects.clickhouse.model

import com.intellij.database.model.DescriptionService
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.properties.MysqlColumnKind

class CHouseDescriptionService : DescriptionService() {
  override fun content(e: BasicElement, context: Context): String =
    when (e) {
      is CHouseTable -> describeCHouseTable(e)
      is CHouseTableColumn -> describeCHouseTableColumn(e)
      else -> super.content(e, context)
    }

  private fun describeCHouseTable(table : CHouseTable) : String {
    var res = describeTable(table)
    if (table.isTemporary) res += " T"
    if (table.engine != null) {
      // Parameters starting with "(" are appended directly, others after a space: MergeTree with
      // "(a)" gives " engine MergeTree(a)", with "ORDER BY x" gives " engine MergeTree ORDER BY
      // x".
      res += " engine ${table.engine}${
      table.engineParams?.let {
        if (it.startsWith('(')) it
        else " $it"
      } ?: ""
      }"
    }
    return res
  }

  private fun describeCHouseTableColumn(col : CHouseTableColumn) : String {
    var res = describeTableOrViewColumn(col)
    if (col.columnKind == MysqlColumnKind.GENERATED_STORED) res += " M"
    return res
  }
}
