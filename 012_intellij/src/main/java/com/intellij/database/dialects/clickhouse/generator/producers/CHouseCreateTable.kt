/*
 * Produces ClickHouse create table scripts whose footer gives the table engine, falling back to
 * Memory when the model has none. Table comments are declared unsupported.
 */
package com.intellij.database.dialects.clickhouse.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.CreateTable
import com.intellij.database.dialects.clickhouse.model.CHouseTable

class CHouseCreateTable(context: ScriptingContext, element: CHouseTable) : CreateTable<CHouseTable>(context, element) {
  override fun canComment() = UNSUPPORTED

  override fun ScriptingContext.NewCodingAdapter.produceFooter() {
    unaryPlus("engine = ${engine()}${engineParams()}")
  }

  private fun engine() = element.engine ?: "Memory"

  /**
   * Parameters that start with a parenthesis are appended directly, and others after a space. For
   * example, MergeTree with "() ORDER BY id" gives MergeTree() ORDER BY id. A null parameter
   * string adds nothing.
   */
  private fun engineParams() = element.engineParams?.let { if (it.startsWith('(')) it else " $it" } ?: ""
}
