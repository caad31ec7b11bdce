/*
 * Marks projection columns as not renamable and scripts their comment changes through
 * commentStatement with the object kind "column", leaving other alterations to AlterProducer.
 */
package com.intellij.database.dialects.vertica.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.commentStatement
import com.intellij.database.dialects.base.generator.producers.AlterProducer
import com.intellij.database.dialects.vertica.model.VertProjectionColumn
import com.intellij.database.model.ElementAlteration

class VertAlterProjectionColumn(context: ScriptingContext, elements: ElementAlteration<out VertProjectionColumn>) : AlterProducer<VertProjectionColumn>(context, elements) {
  /**
   * Rename is declared UNSUPPORTED, so no produceRename override is given here.
   */
  override fun canRename() = UNSUPPORTED
  override fun produceAlterComment() {
    // "column" is the object kind written into the comment statement.
    commentStatement("column")
  }
}
