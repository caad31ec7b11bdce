/*
 * Emits the statement that drops an HSQL table column: the alter-table prefix, "drop column", the
 * column name passed through ScriptingContextNewCodingAdapterClosure61, and a restrict or cascade
 * clause.
 */
package com.intellij.database.dialects.hsql.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.ScriptingContextNewCodingAdapterClosure61
import com.intellij.database.dialects.base.generator.producers.DropTableColumn
import com.intellij.database.dialects.hsql.model.HsqlTableColumn

class HsqlDropTableColumn(context: ScriptingContext, element: HsqlTableColumn) : DropTableColumn<HsqlTableColumn>(context, element) {
  override fun produceDrop() {
    newCoding {
      alterTable() + "drop column" + ScriptingContextNewCodingAdapterClosure61(this, nameScr()) + restrictCascade()
    }
  }
}
