/*
 * Builds the Vertica statement that removes one column from its table: alterTable() output, then
 * drop column, then the column name.
 */
package com.intellij.database.dialects.vertica.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.ScriptingContextNewCodingAdapterClosure158
import com.intellij.database.dialects.base.generator.producers.DropTableColumn
import com.intellij.database.dialects.vertica.model.VertTableColumn

class VertDropTableColumn(context: ScriptingContext, element: VertTableColumn) : DropTableColumn<VertTableColumn>(context, element) {
  override fun produceDrop() {
    newCoding {
      // nameScr() here gives the column name, passed with this receiver to
      // ScriptingContextNewCodingAdapterClosure158.
      alterTable() + "drop column" + ScriptingContextNewCodingAdapterClosure158(this, nameScr())
    }
  }
}
