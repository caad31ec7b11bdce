/*
 * Creates Vertica check constraints as the base CreateCheck does. The exception is that the
 * comment is written through constraintCommentStatement for this element, whether or not the
 * constraint already exists.
 */
package com.intellij.database.dialects.vertica.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.CreateCheck
import com.intellij.database.dialects.vertica.model.VertCheck

class VertCreateCheck(context: ScriptingContext, element: VertCheck) : CreateCheck<VertCheck>(context, element) {
  override fun produceComment(exists: Boolean, comment: String?) {
    constraintCommentStatement(element, comment)
  }
}
