/*
 * Handles alterations of a MysqlBaseTrigger by recreating it. Renames are allowed but comment
 * changes are not. Both a rename and a definition change go through produceDropCreate.
 * checkAlterDefinition counts a definer difference as a definition change, but only when no rename
 * is pending.
 */
package com.intellij.database.dialects.mysqlbase.generator.producers

import com.intellij.database.dialects.base.generator.SUPPORTED
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.AlterTrigger
import com.intellij.database.dialects.mysqlbase.generator.checkAlterDefiner
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseTrigger
import com.intellij.database.model.ElementAlteration

class MysqlBaseAlterTrigger(context: ScriptingContext,
                            elements: ElementAlteration<MysqlBaseTrigger>) :
  AlterTrigger<MysqlBaseTrigger>(context, elements) {

  override fun canRename() = SUPPORTED
  override fun canAlterComment() = UNSUPPORTED


  override fun produceRename() = produceDropCreate()

  override fun produceAlterDefinition() = produceDropCreate()

  /**
   * Returns false whenever isAnyRename is set, so a renamed trigger never reports a definition
   * change from here.
   */
  override fun checkAlterDefinition() =
    !isAnyRename.v && (checkAlterDefiner(element.definer, to.definer) || super.checkAlterDefinition())
}
