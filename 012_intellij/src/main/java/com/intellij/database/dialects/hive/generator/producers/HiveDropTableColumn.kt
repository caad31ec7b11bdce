/*
 * Emits Hive DDL that drops a table column by restating the remaining columns through replace
 * columns; only the final column qualifies.
 */
package com.intellij.database.dialects.hive.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.DropLikeColumn
import com.intellij.database.dialects.hivebase.model.HiveBaseTableColumn

class HiveDropTableColumn(context: ScriptingContext, element: HiveBaseTableColumn) : DropLikeColumn<HiveBaseTableColumn>(context, element) {
  override fun produceDrop() {
    if (!isLastColumn()) {
      newCoding { error("Only the last column can be dropped") }
      return
    }
    newCoding {
      // Restates every other column as its quoted name plus scripted type, comma-separated.
      alterTable() + "replace columns ("
      -element.likeTable?.columns?.filter { it != element }?.joinToString { "${quote(it)} ${script(it.dataType)}" }
      -")"
    }
  }

  private fun isLastColumn(): Boolean {
    val columns = element.table?.columns ?: return false
    // Position is compared with the column count, so position 3 of 3 counts as last; a missing
    // table gives false.
    return columns[element.name]?.position?.toInt() == columns.size()
  }
}
