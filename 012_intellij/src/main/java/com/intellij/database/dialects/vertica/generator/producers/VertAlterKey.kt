/*
 * Scripts comment changes on a Vertica key constraint through the shared constraint-comment
 * helper; the rest is inherited from AlterKey.
 */
package com.intellij.database.dialects.vertica.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.AlterKey
import com.intellij.database.dialects.vertica.model.VertKey
import com.intellij.database.model.ElementAlteration

class VertAlterKey(context: ScriptingContext, elements: ElementAlteration<out VertKey>) : AlterKey<VertKey>(context, elements) {
  override fun produceAlterComment() {
    // Uses the target state `to`, so the new comment text is the one written.
    constraintCommentStatement(to, to.comment)
  }
}
