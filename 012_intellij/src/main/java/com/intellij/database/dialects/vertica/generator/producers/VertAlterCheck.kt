/*
 * Scripts comment changes on a Vertica check constraint through the shared constraint-comment
 * helper; every other alteration behaviour comes from AlterCheck.
 */
package com.intellij.database.dialects.vertica.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.AlterCheck
import com.intellij.database.dialects.vertica.model.VertCheck
import com.intellij.database.model.ElementAlteration

class VertAlterCheck(context: ScriptingContext, elements: ElementAlteration<out VertCheck>) : AlterCheck<VertCheck>(context, elements) {
  override fun produceAlterComment() {
    // Passes `to`, the target state, so the statement carries the new comment.
    constraintCommentStatement(to, to.comment)
  }
}
