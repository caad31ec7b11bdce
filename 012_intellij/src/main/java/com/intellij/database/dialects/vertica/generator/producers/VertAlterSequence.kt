/*
 * Produces Vertica sequence alteration scripts. A rename becomes one "alter sequence <old
 * qualified name> rename to <new name>" statement in its own newCoding block. Comment changes go
 * through the shared commentStatement helper with the "sequence" object kind.
 */
package com.intellij.database.dialects.vertica.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.commentStatement
import com.intellij.database.dialects.base.generator.producers.AlterSequence
import com.intellij.database.dialects.vertica.model.VertSequence
import com.intellij.database.model.ElementAlteration

class VertAlterSequence(context: ScriptingContext, elements: ElementAlteration<out VertSequence>) : AlterSequence<VertSequence>(context, elements) {
  override fun produceRename() {
    newCoding { +"alter sequence" + fqFromName() + "rename to" + name(toNameScr()) }
  }

  override fun produceAlterComment() {
    commentStatement("sequence")
  }
}
