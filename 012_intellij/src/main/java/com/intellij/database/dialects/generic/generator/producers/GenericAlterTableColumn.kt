/*
 * Builds generic SQL for column alterations: a rename statement from the column's old and new
 * names, and a comment statement for the column.
 */
package com.intellij.database.dialects.generic.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.commentStatement
import com.intellij.database.dialects.base.generator.producers.AlterTableColumn
import com.intellij.database.dialects.generic.model.GenericTableColumn
import com.intellij.database.model.ElementAlteration

class GenericAlterTableColumn(context: ScriptingContext, elements: ElementAlteration<out GenericTableColumn>) : AlterTableColumn<GenericTableColumn>(context, elements) {

  override fun produceRename() = newCoding {
    // For a column renamed from a to b, this yields the alterTable() prefix followed by rename
    // column a to b.
    alterTable() + "rename column" + name(fromNameScr()) + "to" + name(toNameScr())
  }

  override fun produceAlterComment() = commentStatement("column")
}
