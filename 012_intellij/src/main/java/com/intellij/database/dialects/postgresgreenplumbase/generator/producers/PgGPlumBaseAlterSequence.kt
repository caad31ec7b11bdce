/*
 * Sequence alteration for the Postgres/Greenplum base dialects, which replaces only the rename and
 * comment steps of `AlterSequence`.
 */
package com.intellij.database.dialects.postgresgreenplumbase.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.commentStatement
import com.intellij.database.dialects.base.generator.producers.AlterSequence
import com.intellij.database.dialects.postgresbase.generator.alterRename
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseSequence
import com.intellij.database.model.ElementAlteration

/**
 * Open and generic over the sequence type, so producers for narrower sequence models can reuse
 * these overrides.
 */
open class PgGPlumBaseAlterSequence<T : PgGPlumBaseSequence>(
  context: ScriptingContext,
  elements: ElementAlteration<out T>
) : AlterSequence<T>(context, elements) {

  override fun produceRename() {
    alterRename("sequence")
  }

  /**
   * Uses the general comment statement, not the on-parent form used by the rule and trigger
   * producers.
   */
  override fun produceAlterComment() {
    commentStatement("sequence")
  }
}
