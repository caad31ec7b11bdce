/*
 * Emits a Greenplum script statement that drops a column of an external table, made from the
 * alter-table prefix, drop column and the column's script name.
 */
package com.intellij.database.dialects.greenplum.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.DropLikeColumn
import com.intellij.database.dialects.greenplum.model.GPlumExternalTableColumn

class GPlumDropExternalTableColumn(context: ScriptingContext, element: GPlumExternalTableColumn)
    : DropLikeColumn<GPlumExternalTableColumn>(context, element) {

  override fun produceDrop() {
    newCoding {
      alterTable() + "drop column" + name(nameScr())
    }
  }
}
