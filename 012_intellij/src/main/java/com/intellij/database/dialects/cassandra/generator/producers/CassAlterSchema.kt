/*
 * Generates Cassandra alter scripts for a keyspace. Rename and comment changes are declared
 * unsupported, which leaves the inherited alterations and a keyspace options statement. The
 * changed options are computed once when the object is built. The options statement is written
 * after the inherited alter output, and only when some option differs.
 */
package com.intellij.database.dialects.cassandra.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.AlterSchema
import com.intellij.database.dialects.base.generator.producers.Flag
import com.intellij.database.dialects.cassandra.model.CassSchema
import com.intellij.database.model.ElementAlteration
import com.intellij.database.script.generator.ScriptingCapabilities

class CassAlterSchema(context: ScriptingContext, elements: ElementAlteration<out CassSchema>) : AlterSchema<CassSchema>(context, elements) {
  private val changedOptions: List<CassElementOption<CassSchema>> = getChangedOptions(element, to)
  private val isAlterOptions = Flag(changedOptions.isNotEmpty())

  /**
   * Appends the options flag after the inherited flags so that folding covers it too.
   */
  override fun <T> foldFlags(f: T, acc: (T, Flag) -> T): T {
    val result = super.foldFlags(f, acc)
    return acc(result, isAlterOptions)
  }

  override fun canRename(): ScriptingCapabilities.VersionedCapability<Boolean> = UNSUPPORTED
  override fun canAlterComment(): ScriptingCapabilities.VersionedCapability<Boolean> = UNSUPPORTED

  override fun produceAlter() {
    super.produceAlter()
    if (isAlterOptions.v) {
      produceAlterOptions()
    }
  }

  /**
   * Writes the keyspace name followed by only the options that changed.
   */
  private fun produceAlterOptions() {
    newCoding {
      +"alter keyspace" + toNameScr()
      cassOptions(changedOptions, to)
    }
  }

}
