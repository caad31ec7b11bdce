package com.intellij.database.dialects.hive.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.DropIndex
import com.intellij.database.dialects.hive.model.HiveIndex

/**
 * "drop index [if exists] name on table".
 */
class HiveDropIndex(context: ScriptingContext, element: HiveIndex) : DropIndex<HiveIndex>(context, element) {
  /**
   * The index name is unqualified. The table after "on" comes from currentScopeName and is looked
   * up only when the table is non-null.
   */
  override fun produceDrop() = newCoding {
    +"drop index" + ifExists() + name(nameScr()) + "on" + element.table?.let { currentScopeName(it) }
  }
}
