/*
 * Adapts the generic table producer to Vertica flex tables: it rewrites the header, forces child
 * production, and marks the built-in flex columns as provided.
 */
package com.intellij.database.dialects.vertica.generator.producers

import com.intellij.database.dialects.base.generator.BaseCreateGenerator
import com.intellij.database.dialects.base.generator.Operation
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.CreateTable
import com.intellij.database.dialects.base.generator.producers.commentStatement
import com.intellij.database.dialects.vertica.model.VertTable
import com.intellij.database.model.basic.BasicTableOrViewColumn

class VertCreateTable(context: ScriptingContext, element: VertTable) : CreateTable<VertTable>(context, element) {
  override fun ScriptingContext.NewCodingAdapter.produceHeader() {
    +header()?.let { if (element.isFlex) it.replace("table", "flex table") else it }
  }

  override fun shouldProduceChildren(): Boolean {
    return element.isFlex || super.shouldProduceChildren()
  }

  override fun produceComment(exists: Boolean, comment: String?) = commentStatement(this, "table", comment)

  override fun registerColumn(generator: BaseCreateGenerator, column: BasicTableOrViewColumn, root: Operation): Operation? {
    val operation = super.registerColumn(generator, column, root)
    // Only in flex tables are the __identity__ and __raw__ columns marked provided; every other
    // column, and each column of a non-flex table, gets false.
    operation?.provided = element.isFlex && when (column.name) {
      "__identity__", "__raw__" -> true
      else -> false
    }
    return operation
  }
}
