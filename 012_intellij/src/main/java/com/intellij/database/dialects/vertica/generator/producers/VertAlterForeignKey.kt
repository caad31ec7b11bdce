/*
 * Scripts comment changes on a Vertica foreign key through the shared constraint-comment helper;
 * other alteration behaviour is inherited from AlterForeignKey.
 */
package com.intellij.database.dialects.vertica.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.AlterForeignKey
import com.intellij.database.dialects.vertica.model.VertForeignKey
import com.intellij.database.model.ElementAlteration

class VertAlterForeignKey(context: ScriptingContext, elements: ElementAlteration<out VertForeignKey>) : AlterForeignKey<VertForeignKey>(context, elements) {
  override fun produceAlterComment() {
    // Takes both the constraint and its comment from `to`, the target side of the alteration.
    constraintCommentStatement(to, to.comment)
  }
}
