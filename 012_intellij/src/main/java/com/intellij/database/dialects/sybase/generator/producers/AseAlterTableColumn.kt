/*
 * Scripts column alterations for Sybase ASE as alter table statements. produceAlter checks the
 * change flags in a fixed order (rename, comment, type or nullability, auto-increment, default,
 * position) and calls the matching producer, so the rename comes before statements that use the
 * target name.
 */
package com.intellij.database.dialects.sybase.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.AlterTableColumn
import com.intellij.database.dialects.sybase.generator.spRename
import com.intellij.database.dialects.sybase.model.AseTableColumn
import com.intellij.database.model.ElementAlteration

class AseAlterTableColumn(context: ScriptingContext, elements: ElementAlteration<out AseTableColumn>) : AlterTableColumn<AseTableColumn>(context, elements) {
  override fun canAlterComment() = UNSUPPORTED

  override fun produceRename() = spRename()

  override fun produceAlter() {
    if (isAnyRename.v) produceRenameIfSupported()
    if (isAlterComment.v) produceAlterCommentIfSupported()
    // A nullability change alone still goes through produceAlterType, which writes the full target
    // type.
    if (isAlterType.v || isAlterNullable.v) produceAlterType()
    if (isAlterAutoInc.v) produceAlterAutoInc()
    if (isAlterDefault.v) produceAlterDefault()
    if (isAlterOrder.v) produceAlterOrder()
  }

  override fun produceAlterType() {
    newCoding {
      alterTable() + "modify" + name(toNameScr()) + script(to.dataType)
      // The null clause is added only when nullability changed, so a pure type change emits none.
      if (isAlterNullable.v) +(if (to.isNotNull) "not null" else "null")
    }
  }

  override fun produceAlterDefault() {
    newCoding {
      // A missing target default is written as null, e.g. replace c default null.
      alterTable() + "replace" + name(toNameScr()) + "default" + (to.defaultExpression ?: "null")
    }
  }

  override fun produceAlterAutoInc() {
    newCoding {
      // Auto-increment changes are not scripted; an error naming the target column is emitted
      // instead.
      error("Ase doesn't support adding auto increment constraints ${fqToName()}")
    }
  }
}
