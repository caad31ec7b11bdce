/*
 * Creates Vertica foreign keys as the base CreateForeignKey does. The exception is that the
 * comment is written through constraintCommentStatement for this key, and the exists flag is
 * ignored.
 */
package com.intellij.database.dialects.vertica.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.CreateForeignKey
import com.intellij.database.dialects.vertica.model.VertForeignKey

class VertCreateForeignKey(context: ScriptingContext, element: VertForeignKey) : CreateForeignKey<VertForeignKey>(context, element) {
  override fun produceComment(exists: Boolean, comment: String?) {
    constraintCommentStatement(element, comment)
  }
}
