/*
 * Produces alter statements for a MysqlBaseView. Renames reuse renameTable, comment changes are
 * unsupported, and query changes are written as create-or-replace. checkQuery also treats a
 * definer difference as a query change, so that path is taken when only the definer differs.
 */
package com.intellij.database.dialects.mysqlbase.generator.producers

import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.AlterView
import com.intellij.database.dialects.mysqlbase.generator.checkAlterDefiner
import com.intellij.database.dialects.mysqlbase.generator.renameTable
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseView
import com.intellij.database.model.ElementAlteration

class MysqlBaseAlterView(context: ScriptingContext,
                         elements: ElementAlteration<out MysqlBaseView>) :
  AlterView<MysqlBaseView>(context, elements) {

  override fun produceRename() = renameTable()

  override fun canAlterComment() = UNSUPPORTED

  /**
   * The argument true is passed to the inherited produceCreateOrReplace.
   */
  override fun produceAlterQuery() = produceCreateOrReplace(true)

  override fun checkQuery() = checkAlterDefiner(element.definer, to.definer) || super.checkQuery()
}
