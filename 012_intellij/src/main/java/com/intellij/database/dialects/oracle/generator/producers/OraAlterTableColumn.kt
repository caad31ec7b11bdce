/*
 * Writes Oracle statements for a changed table column. produceAlter runs in a fixed order: rename,
 * comment, one combined modify for default, type, nullability and identity, then column order. The
 * modify names the column by its target name, so it relies on the rename coming first.
 */
package com.intellij.database.dialects.oracle.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.commentStatement
import com.intellij.database.dialects.base.generator.producers.AlterTableColumn
import com.intellij.database.dialects.oracle.model.OraTableColumn
import com.intellij.database.model.ElementAlteration

class OraAlterTableColumn(context: ScriptingContext, elements: ElementAlteration<out OraTableColumn>) : AlterTableColumn<OraTableColumn>(context, elements) {
  override fun produceAlter() {
    if (isAnyRename.v) produceRenameIfSupported()
    if (isAlterComment.v) produceAlterCommentIfSupported()
    if (isAlterDefault.v || isAlterType.v || isAlterNullable.v || isAlterAutoInc.v) produceAlterNDT()
    if (isAlterOrder.v) produceAlterOrder()
  }

  private fun produceAlterNDT() {
    newCoding {
      alterTable() + "modify" + name(toNameScr())
      if (isAlterType.v) {
        +script(to.dataType)
      }

      // True only when neither side is an identity column, so a default-on-null change alone
      // raised the identity flag. For example, for two plain columns where only isDefaultOnNull
      // flips, the default clause is written and the identity clause is skipped.
      val isAlterDefaultOnNull = isAlterAutoInc.v && !element.isAutoInc && !to.isAutoInc
      // An identity target always gets a plain default clause, and a missing default expression is
      // written as null.
      if (isAlterDefault.v || isAlterDefaultOnNull) + (if (!to.isAutoInc && to.isDefaultOnNull) "default on null" else "default") + (to.defaultExpression ?: "null")
      if (isAlterNullable.v) if (to.isNotNull) + "not null" else + "null"
      if (isAlterAutoInc.v && !isAlterDefaultOnNull) {
        // For example, an identity target with default on null yields "generated by default on
        // null as identity", and a non-identity target yields "drop identity".
        if (to.isAutoInc) + "generated${ if (to.isDefaultOnNull) " by default on null" else ""} as identity" else + "drop identity"
      }
    }
  }

  override fun produceRename() {
    newCoding {
      alterTable() + "rename column" + name(fromNameScr()) + "to" + name(toNameScr())
    }
  }

  override fun produceAlterComment() {
    commentStatement("column")
  }

  /**
   * A change in default-on-null alone also counts as an identity change, so the identity clause (or,
   * for a non-identity column, the default clause) is regenerated with the new variant.
   */
  override fun checkAlterAutoInc() = element.isAutoInc != to.isAutoInc || element.isDefaultOnNull != to.isDefaultOnNull
}
