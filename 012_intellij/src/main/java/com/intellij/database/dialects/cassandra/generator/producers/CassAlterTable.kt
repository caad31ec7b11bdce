/*
 * Generates Cassandra alter scripts for tables. A comment change becomes an alter table that sets
 * the comment option. Changed table options get their own alter table statement, written after the
 * inherited alter output. Renaming is declared unsupported. The options list is computed once on
 * construction, and whether it is empty decides if the options statement is written.
 */
package com.intellij.database.dialects.cassandra.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.AlterLikeTable
import com.intellij.database.dialects.base.generator.producers.Flag
import com.intellij.database.dialects.cassandra.model.CassLikeTable
import com.intellij.database.model.ElementAlteration
import com.intellij.database.script.generator.ScriptingCapabilities

class CassAlterTable(context: ScriptingContext, elements: ElementAlteration<out CassLikeTable>) : AlterLikeTable<CassLikeTable>(context, elements) {
  private val changedOptions: List<CassElementOption<CassLikeTable>> = getChangedOptions(element, to)
  private val isAlterOptions = Flag(changedOptions.isNotEmpty())

  override fun <T> foldFlags(f: T, acc: (T, Flag) -> T): T {
    val result = super.foldFlags(f, acc)
    return acc(result, isAlterOptions)
  }

  override fun canRename(): ScriptingCapabilities.VersionedCapability<Boolean> = UNSUPPORTED

  /**
   * Sets the comment as a table option, using the new comment value.
   */
  override fun produceAlterComment() {
    newCoding {
      alterTable() + "with comment =" + commentStr(to.comment)
    }
  }

  override fun produceAlter() {
    super.produceAlter()
    if (isAlterOptions.v) {
      produceAlterOptions()
    }
  }

  /**
   * Emits the alter table prefix and then only the options that differ from the old table.
   */
  private fun produceAlterOptions() {
    newCoding {
      alterTable()
      cassOptions(changedOptions, to)
    }
  }
}
