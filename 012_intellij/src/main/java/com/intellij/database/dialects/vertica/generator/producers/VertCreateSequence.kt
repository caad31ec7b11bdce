/*
 * Reuses the generic sequence create statement unchanged for Vertica and only sets the comment
 * statement kind to "sequence".
 */
package com.intellij.database.dialects.vertica.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.CreateSequence
import com.intellij.database.dialects.base.generator.producers.commentStatement
import com.intellij.database.dialects.vertica.model.VertSequence

class VertCreateSequence(context: ScriptingContext, element: VertSequence)
  : CreateSequence<VertSequence>(context, element) {
  override fun produceComment(exists: Boolean, comment: String?) = commentStatement(this, "sequence", comment)
}
