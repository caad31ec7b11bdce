/*
 * Declares which changes to a VertArgument the generator may script: renaming is reported as
 * supported and comment changes as unsupported, with statement production left to AlterProducer.
 */
package com.intellij.database.dialects.vertica.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.SUPPORTED
import com.intellij.database.dialects.base.generator.producers.AlterProducer
import com.intellij.database.dialects.vertica.model.VertArgument
import com.intellij.database.model.ElementAlteration

class VertAlterArgument(context: ScriptingContext, elements: ElementAlteration<out VertArgument>) : AlterProducer<VertArgument>(context, elements) {
  /**
   * Answers UNSUPPORTED for comment changes on this element, while canRename below answers
   * SUPPORTED.
   */
  override fun canAlterComment() = UNSUPPORTED
  override fun canRename() = SUPPORTED
}
