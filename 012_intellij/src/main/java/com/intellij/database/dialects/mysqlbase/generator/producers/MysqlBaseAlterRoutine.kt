/*
 * Alters a routine by dropping and recreating it whenever it is renamed or its definition changes,
 * and reports comment changes as unsupported.
 */
package com.intellij.database.dialects.mysqlbase.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.AlterRoutine
import com.intellij.database.dialects.mysqlbase.generator.checkAlterDefiner
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseRoutine
import com.intellij.database.model.ElementAlteration

class MysqlBaseAlterRoutine(
  context: ScriptingContext,
  elements: ElementAlteration<out MysqlBaseRoutine>
) : AlterRoutine<MysqlBaseRoutine>(context, elements) {
  override fun canAlterComment() = UNSUPPORTED

  override fun produceRename() = produceDropCreate()

  override fun produceAlterDefinition() = produceDropCreate()

  /**
   * A rename already leads to drop and create, so no separate definition change is flagged
   * alongside it. Otherwise, a definer change counts as a definition change.
   */
  override fun checkAlterDefinition() = !isAnyRename.v && (
    checkAlterDefiner(element.definer, to.definer) ||
    super.checkAlterDefinition())
}
