/*
 * Produces ClickHouse column alterations. Renames and comment changes are declared unsupported,
 * while a type change becomes an alter table modify column statement.
 */
package com.intellij.database.dialects.clickhouse.generator.producers

import com.intellij.database.dialects.base.generator.SUPPORTED
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.commentStatement
import com.intellij.database.dialects.base.generator.producers.AlterTableColumn
import com.intellij.database.dialects.clickhouse.model.CHouseTableColumn
import com.intellij.database.model.ElementAlteration

class CHouseAlterTableColumn(context: ScriptingContext, elements: ElementAlteration<out CHouseTableColumn>) :
  AlterTableColumn<CHouseTableColumn>(context, elements) {
  override fun canAlterComment() = UNSUPPORTED
  override fun canRename() = UNSUPPORTED
  override fun canAlterAnything() = SUPPORTED

  override fun produceAlterType() {
    newCoding {
      // The column is named by its from-name, since renaming is unsupported, and only the target
      // data type is scripted after it.
      alterTable() + "modify column" + name(fromNameScr()) + script(to.dataType)
    }
  }

  override fun produceAlterComment() {
    commentStatement("column")
  }
}
