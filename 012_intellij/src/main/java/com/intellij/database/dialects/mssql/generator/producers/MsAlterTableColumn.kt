/*
 * Generates SQL Server ALTER statements for a table column by comparing the current column
 * (element) with its target state (to). Flags computed from these differences select which
 * producers produceAlter runs, in a fixed order. The identity flag is added to the inherited flag
 * fold so it is traversed with the base flags. A changed default becomes a drop of the old
 * constraint plus an add of the new one.
 */
package com.intellij.database.dialects.mssql.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.AlterTableColumn
import com.intellij.database.dialects.base.generator.producers.Flag
import com.intellij.database.dialects.mssql.generator.spRename
import com.intellij.database.dialects.mssql.generator.msAlterComment
import com.intellij.database.dialects.mssql.model.MsTableColumn
import com.intellij.database.model.ElementAlteration

class MsAlterTableColumn(context: ScriptingContext, elements: ElementAlteration<out MsTableColumn>) : AlterTableColumn<MsTableColumn>(context, elements) {
  /**
   * Set when the old and new columns differ in sequenceIdentity.
   */
  val isAlterSeqIdentity = Flag(element.sequenceIdentity != to.sequenceIdentity)

  /**
   * Folds the inherited flags first, then applies acc to isAlterSeqIdentity, so it is visited
   * last.
   */
  override fun <T> foldFlags(f: T, acc: (T, Flag) -> T): T = acc(super.foldFlags(f, acc), isAlterSeqIdentity)

  override fun produceRename() {
    spRename("COLUMN")
  }

  override fun produceAlter() {
    if (isAnyRename.v) produceRenameIfSupported()
    if (isAlterComment.v) produceAlterCommentIfSupported()
    // Type and nullability share one ALTER COLUMN, because produceAlterType always restates both
    // the data type and null or not null.
    if (isAlterType.v || isAlterNullable.v) produceAlterType()
    if (isAlterDefault.v) produceAlterDefault()
    if (isAlterSeqIdentity.v) produceAlterSeqIdentity()
    if (isAlterOrder.v) produceAlterOrder()
  }

  private fun produceAlterSeqIdentity() {
    newCoding {
      // An identity change produces no ALTER statement here, only this error naming the column.
      error("SqlServer doesn't support column identity alteration ${fqFromName()}")
    }
  }

  override fun produceAlterType() {
    newCoding {
      alterColumn()
      +script(to.dataType)
      +(if (to.isNotNull) "not null" else "null")
    }
  }

  override fun produceAlterDefault() {
    // A null target default means the old constraint is only dropped.
    if (to.defaultExpression == null) {
      produceDropDefault()
    } else {
      produceAddDefault()
    }
  }

  private fun produceAddDefault() {
    // SQL Server allows one default constraint per column, so an existing default is dropped
    // before the new one is added.
    if (element.defaultExpression != null) {
      produceDropDefault()
    }
    newCoding {
      alterTable() + "add"
      // The constraint clause appears only when the target column has a default constraint name.
      to.defaultConstraintName?.let { +"constraint" + name(quote(it, false)) }
      +"default" + to.defaultExpression + "for" + name(toNameScr())
    }
  }

  private fun produceDropDefault() {
    newCoding {
      // Drops by the old element's constraint name, the one currently in the database.
      alterTable() + "drop constraint" + name(quote(element.defaultConstraintName, false))
    }
  }

  override fun produceAlterComment() {
    msAlterComment()
  }
}
