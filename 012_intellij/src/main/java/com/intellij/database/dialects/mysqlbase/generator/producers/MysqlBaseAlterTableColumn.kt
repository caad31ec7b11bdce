/*
 * Builds alter statements for a MysqlBaseTableColumn, choosing between a full column redefinition
 * and a lighter default-only change. isAlterOther adds auto-increment, column kind, collation and
 * on-update differences to the inherited flags and joins the fold through foldFlags. produceAlter
 * folds all flags: any set flag except isAlterDefault leads to a change or modify clause carrying
 * the full column specification from a create producer for the target. Only when the default alone
 * changed does it emit an alter-column clause that sets or drops the default.
 */
package com.intellij.database.dialects.mysqlbase.generator.producers

import com.intellij.database.dialects.base.generator.SUPPORTED
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.AlterTableColumn
import com.intellij.database.dialects.base.generator.producers.CreateLikeColumn
import com.intellij.database.dialects.base.generator.producers.Flag
import com.intellij.database.dialects.base.generator.producers.getPrevColumn
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseTableColumn
import com.intellij.database.model.ElementAlteration

class MysqlBaseAlterTableColumn(context: ScriptingContext,
                                elements: ElementAlteration<MysqlBaseTableColumn>) :
  AlterTableColumn<MysqlBaseTableColumn>(context, elements) {

  /**
   * One flag groups four properties, since a change to any of them is handled the same way, by
   * redefining the column.
   */
  val isAlterOther = Flag(element.isAutoInc != to.isAutoInc
                          || element.columnKind != to.columnKind
                          || element.collation != to.collation
                          || element.onUpdate != to.onUpdate)

  override fun <T> foldFlags(f: T, acc: T.(Flag) -> T): T = acc(super.foldFlags(f, acc), isAlterOther)

  override fun canAlterOrder() = SUPPORTED

  override fun produceAlter() {
    newCoding {
      // any changed flag other than the default one requires a full column redefinition
      if (foldFlags(false) { f -> this || (f !== isAlterDefault && f.v) }) {
        // When a rename is pending, change carries both old and new names; otherwise modify names
        // only the current column.
        alterTable()
        // change
        // modify
        if (isAnyRename.v) +"change" + name(fromNameScr()) + name(toNameScr())
        else +"modify" + name(fromNameScr())
        // field definition
        +(context.helper.createProducer(context, to) as CreateLikeColumn<*>).makeColumnSpecification()
        // after
        if (isAlterOrder.v) {
          // With a previous column in the target, the clause is after that column; with none, the
          // column is placed first.
          getPrevColumn(to)?.let { +"after" + scr(it) } ?: +"first"
        }
      }
      else if (isAlterDefault.v) {
        // Reached only when isAlterDefault is the sole set flag; for example a changed default
        // plus changed collation goes through the full redefinition above instead.
        alterColumn()
        val def = to.defaultExpression
        // A null default expression on the target means the default is removed.
        if (def == null) +"drop default"
        else +"set default" + def
      }
    }
  }
}
