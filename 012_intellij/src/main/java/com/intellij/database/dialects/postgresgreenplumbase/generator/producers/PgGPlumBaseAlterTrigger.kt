/*
 * Trigger alteration for the Postgres/Greenplum base dialects. A definition change is detected
 * only through the routine the trigger calls, and it is carried out by dropping and recreating the
 * trigger.
 */
package com.intellij.database.dialects.postgresgreenplumbase.generator.producers

import com.intellij.database.dialects.base.generator.SUPPORTED
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.AlterTrigger
import com.intellij.database.dialects.base.generator.producers.equalOrNull
import com.intellij.database.dialects.postgres.generator.alterRenameOnParent
import com.intellij.database.dialects.postgres.model.getCallRoutineName
import com.intellij.database.dialects.postgresbase.generator.commentOnInner
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseTrigger
import com.intellij.database.model.ElementAlteration
import com.intellij.database.script.generator.ScriptingCapabilities

class PgGPlumBaseAlterTrigger(context: ScriptingContext, elements: ElementAlteration<out PgGPlumBaseTrigger>)
  : AlterTrigger<PgGPlumBaseTrigger>(context, elements) {

  init {
    // When the definition changes, the rename flag is cleared because the drop and create already
    // produce the trigger.
    if (isAlterDefinition.v) isAnyRename.v = false
  }

  /**
   * Renaming is reported as supported unconditionally, with no version check.
   */
  override fun canRename(): ScriptingCapabilities.VersionedCapability<Boolean> = SUPPORTED

  override fun produceRename() = alterRenameOnParent("trigger")

  override fun produceAlterComment() = commentOnInner("trigger")

  override fun checkAlterDefinition(): Boolean =
    !equalOrNull(element.getCallRoutineName(), to.getCallRoutineName())

  override fun produceAlterDefinition() = produceDropCreate()
}
