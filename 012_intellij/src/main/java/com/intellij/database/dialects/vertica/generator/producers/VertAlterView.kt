/*
 * Produces Vertica view alterations. A rename becomes "alter view <old qualified name> rename to
 * <new name>" in its own newCoding block. Comment changes reuse commentStatement with the "view"
 * object kind.
 */
package com.intellij.database.dialects.vertica.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.commentStatement
import com.intellij.database.dialects.base.generator.producers.AlterView
import com.intellij.database.dialects.vertica.model.VertView
import com.intellij.database.model.ElementAlteration

class VertAlterView(context: ScriptingContext, elements: ElementAlteration<out VertView>) : AlterView<VertView>(context, elements) {
  override fun produceRename() {
    newCoding { +"alter view" + fqFromName() + "rename to" + name(toNameScr()) }
  }

  override fun produceAlterComment() {
    commentStatement("view")
  }
}
