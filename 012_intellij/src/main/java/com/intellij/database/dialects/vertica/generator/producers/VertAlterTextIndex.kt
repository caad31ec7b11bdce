/*
 * Produces alterations for Vertica text indexes using table statements. A rename emits "alter
 * table <old qualified name> rename to <new name>". Comment changes go through commentStatement
 * with the "table" kind rather than an index kind.
 */
package com.intellij.database.dialects.vertica.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.commentStatement
import com.intellij.database.dialects.base.generator.producers.AlterProducer
import com.intellij.database.dialects.vertica.model.VertIndex
import com.intellij.database.model.ElementAlteration

class VertAlterTextIndex(context: ScriptingContext, elements: ElementAlteration<out VertIndex>) : AlterProducer<VertIndex>(context, elements) {
  override fun produceRename() {
    newCoding { +"alter table" + fqFromName() + "rename to" + name(toNameScr()) }
  }

  override fun produceAlterComment() {
    commentStatement("table")
  }
}
