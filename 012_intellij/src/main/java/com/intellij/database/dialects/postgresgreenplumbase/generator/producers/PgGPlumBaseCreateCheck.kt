/*
 * Produces the CREATE script for a check constraint through the base CreateCheck and overrides
 * only the comment statement.
 */
package com.intellij.database.dialects.postgresgreenplumbase.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.CreateCheck
import com.intellij.database.dialects.postgresbase.generator.commentInner
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseCheck

class PgGPlumBaseCreateCheck(context: ScriptingContext, element: PgGPlumBaseCheck) :
  CreateCheck<PgGPlumBaseCheck>(context, element) {

  /**
   * The exists flag is ignored, and the comment is always written as a constraint comment.
   */
  override fun produceComment(exists: Boolean, comment: String?) = commentInner("constraint", comment, null)
}
