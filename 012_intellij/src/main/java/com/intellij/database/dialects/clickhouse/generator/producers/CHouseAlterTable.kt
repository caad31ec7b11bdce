/*
 * Produces ClickHouse table alterations. Comment changes are declared unsupported, and a rename is
 * scripted as a rename table statement from the old qualified name to the new name.
 */
package com.intellij.database.dialects.clickhouse.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.AlterTable
import com.intellij.database.dialects.clickhouse.model.CHouseTable
import com.intellij.database.model.ElementAlteration

class CHouseAlterTable(context: ScriptingContext, elements: ElementAlteration<out CHouseTable>) : AlterTable<CHouseTable>(context, elements) {
  override fun canAlterComment() = UNSUPPORTED

  override fun produceRename() {
    newCoding { unaryPlus("rename table") + fqFromName() + "to" + name(toNameScr()) }
  }
}
