/*
 * Creates Vertica keys as the base CreateKey does. The exception is that the comment is written
 * through constraintCommentStatement for this key, ignoring the exists flag.
 */
package com.intellij.database.dialects.vertica.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.CreateKey
import com.intellij.database.dialects.vertica.model.VertKey

class VertCreateKey(context: ScriptingContext, element: VertKey) : CreateKey<VertKey>(context, element) {
  override fun produceComment(exists: Boolean, comment: String?) {
    constraintCommentStatement(element, comment)
  }
}
