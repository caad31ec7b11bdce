package com.intellij.database.dialects.cassandra.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.CreateIndex
import com.intellij.database.dialects.cassandra.model.CassIndex
import com.intellij.database.model.basic.BasicIndex
import com.intellij.database.script.generator.ScriptingCapabilities

/**
 * "create [custom] index name on table (column) [using 'class' [with options = {...}]]": the index name is not
 * qualified.
 */
class CassCreateIndex(context: ScriptingContext, element: CassIndex) : CreateIndex<CassIndex>(context, element) {
  override fun canComment(): ScriptingCapabilities.VersionedCapability<Boolean> = UNSUPPORTED

  /**
   * The index name is written bare, without its keyspace.
   */
  override fun qualifyName() = false

  override fun makeIndexWord(index: BasicIndex): String = if (element.isCustom) "custom index" else "index"

  override fun appendProperties() {
    sqlClause {
      // Without a class name, neither using nor options is written. Options are only written after
      // a class.
      element.className?.let { cls ->
        +"using" + commentStr(cls)
        element.options?.let { +"with options =" + it }
      }
    }
  }
}
