/*
 * Generates a DB2 sysproc.admin_cmd call that runs reorg table on the table that a column belongs
 * to.
 */
package com.intellij.database.dialects.db2.generator.producers

import com.intellij.database.dialects.base.generator.ElementProducer
import com.intellij.database.dialects.base.generator.sqlString
import com.intellij.database.dialects.db2.model.Db2TableColumn
import com.intellij.database.script.generator.phrase

internal fun ElementProducer<Db2TableColumn>.produceReorg() {
  newCoding {
    +"call sysproc.admin_cmd(" - phrase("reorg table", element.likeTable?.let { currentScopeName(it) } ?: "???")!!.sqlString - ")"
  }
}
