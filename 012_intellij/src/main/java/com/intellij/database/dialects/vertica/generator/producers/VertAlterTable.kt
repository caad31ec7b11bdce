/*
 * Produces Vertica table alteration scripts. A rename appends "rename to <new name>" to the
 * alterFromTable() prefix in a fresh newCoding block. Comment changes reuse commentStatement with
 * the "table" object kind.
 */
package com.intellij.database.dialects.vertica.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.commentStatement
import com.intellij.database.dialects.base.generator.producers.AlterTable
import com.intellij.database.dialects.vertica.model.VertTable
import com.intellij.database.model.ElementAlteration

class VertAlterTable(context: ScriptingContext, elements: ElementAlteration<out VertTable>) : AlterTable<VertTable>(context, elements) {
  override fun produceRename() {
    newCoding { alterFromTable() + "rename to" + name(toNameScr()) }
  }

  override fun produceAlterComment() {
    commentStatement("table")
  }
}
