/*
 * Alter producer for view columns that allows renames and writes comment changes as comment
 * statements. It reports it can produce only when no flag other than the comment change is set.
 */
package com.intellij.database.dialects.postgresbase.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.commentStatement
import com.intellij.database.dialects.base.generator.producers.AlterViewColumn
import com.intellij.database.dialects.postgresbase.model.PgBaseViewColumn
import com.intellij.database.model.ElementAlteration
import com.intellij.database.dialects.base.generator.SUPPORTED

open class PgBaseAlterViewColumn<T : PgBaseViewColumn>(context: ScriptingContext,
                                                       elements: ElementAlteration<out T>)
  : AlterViewColumn<T>(context, elements) {
  override fun canRename() = SUPPORTED

  override fun produceAlterComment() = commentStatement("column")

  /**
   * The fold is true if any flag besides isAlterComment is set, and the result is negated. So a
   * comment-only change yields true, while a comment plus any other change yields false.
   */
  override fun canProduce() = !foldFlags(false) { value, flag -> value || flag !== isAlterComment && flag.v }
}
