/*
 * Turns a change between two MysqlBaseTable states into alter statements, adding engine and
 * collation changes on top of the base AlterTable producer. Each difference is detected once, at
 * construction, into a Flag. produceAlter runs the inherited steps first, then appends one
 * statement per extra flag that is set. Renames go through the shared renameTable helper.
 * foldFlags exposes the two extra flags so that code which folds over all flags also sees them.
 */
package com.intellij.database.dialects.mysqlbase.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.sqlString
import com.intellij.database.dialects.base.generator.producers.AlterTable
import com.intellij.database.dialects.base.generator.producers.Flag
import com.intellij.database.dialects.mysqlbase.generator.renameTable
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseTable
import com.intellij.database.dialects.mysqlbase.model.effectiveCollation
import com.intellij.database.dialects.mysqlbase.model.effectiveEngine
import com.intellij.database.model.ElementAlteration

class MysqlBaseAlterTable(context: ScriptingContext,
                          elements: ElementAlteration<MysqlBaseTable>) :
  AlterTable<MysqlBaseTable>(context, elements) {

  /**
   * Both flags compare effective values of the old element and the target to, so a difference only
   * in how a value is inherited does not trigger a change.
   */
  private val isAlterEngine = Flag(element.effectiveEngine != to.effectiveEngine)
  private val isAlterCollation = Flag(element.effectiveCollation != to.effectiveCollation)
  override fun produceAlter() {
    super.produceAlter()
    // Engine is emitted before collation, and each goes into its own newCoding block after the
    // base statements.
    if (isAlterEngine.v) produceAlterEngine()
    if (isAlterCollation.v) produceAlterCollation()
  }

  override fun produceRename() = renameTable()

  private fun produceAlterCollation() {
    newCoding { alterTable() + makeTableCollationSpec(to.effectiveCollation ?: "???") }
  }

  private fun produceAlterEngine() {
    newCoding { alterTable() + makeEngineSpec(to.effectiveEngine ?: "???") }
  }

  override fun produceAlterComment() {
    // A null target comment becomes an empty string, so removing a comment still produces a
    // comment clause.
    newCoding { alterTable() + "comment" + (to.comment ?: "").sqlString }
  }

  /**
   * Base flags are folded first, then collation, then engine, so the order matches for every
   * caller.
   */
  override fun <T> foldFlags(f: T, acc: T.(Flag) -> T): T = acc(acc(super.foldFlags(f, acc), isAlterCollation), isAlterEngine)
}
