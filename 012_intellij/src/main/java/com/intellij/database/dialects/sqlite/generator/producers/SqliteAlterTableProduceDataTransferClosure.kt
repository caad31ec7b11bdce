/*
 * Writes the insert-select statement that copies rows into an SQLite table during alteration.
 * Target columns from table.to are mapped through a pairs closure, and only results that are
 * ElementAlteration are kept, so other columns drop out of both lists.
 */
package com.intellij.database.dialects.sqlite.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.model.ElementAlteration

internal class SqliteAlterTableProduceDataTransferClosure(internal val table: SqliteAlterTable, private val tmp: String?) : (ScriptingContext.NewCodingAdapter) -> Unit {
  override fun invoke(r: ScriptingContext.NewCodingAdapter) {
    val columnsPairs = table.to.columns.jbi()
      .map(SqliteAlterTableProduceDataTransferPairsClosure1x1(this))
      .filter(ElementAlteration::class.java)
      .toList()

    // The single columnsPairs list feeds both the insert column list and the select list, which
    // keeps them equal in count and order; a non-null tmp replaces the target name after
    // nameToScript.
    with(r) {
      +"insert into" + table.currentScopeName(table.to, tmp?.let { table.context.naming.nameToScript(it, true) })
      -"(" - SqliteAlterTableProduceDataTransferSpecialInlinedJoinedClosure1x1(r, columnsPairs, ", ", r) - ")"
      +"select" + SqliteAlterTableProduceDataTransferSpecialInlinedJoinedClosure1x2(r, columnsPairs, ", ", r) + "from" + table.fqFromName()
    }
  }
}
