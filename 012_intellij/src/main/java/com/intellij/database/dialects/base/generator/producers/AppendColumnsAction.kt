/*
 * Writes one column entry per name in colNames, separated by ", ", resolving each name against the
 * like-table's columns when one exists.
 */
package com.intellij.database.dialects.base.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext

internal class AppendColumnsAction(private val columniation: CreateColumniation<*>) : (ScriptingContext.NewCodingAdapter) -> Unit {
  override fun invoke(coding: ScriptingContext.NewCodingAdapter): Unit = coding.run {
    val likeTable = columniation.element.likeTable
    val columns = likeTable?.columns
    val colNames = columniation.element.colNames
    // Write the column list as a block, restoring the previous block-start state afterwards
    val prevBlockStart = coding.blockStart
    coding.blockStart = true
    coding - {
      var sep = ""
      for (col in colNames) {
        // The separator is empty on the first pass, so no comma comes before the first column.
        if (sep.isNotEmpty()) {
          coding.noSpace()
          coding.appendSimple(sep)
        }
        // Null when there is no like-table or it lacks this name.
        val column = columns?.get(col)
        with(columniation) { coding.scriptColumn(column, col) }
        sep = ", "
      }
    }
    // Restores the old value only if blockStart is still true; a false set during the block is
    // kept.
    if (coding.blockStart) coding.blockStart = prevBlockStart
  }
}
