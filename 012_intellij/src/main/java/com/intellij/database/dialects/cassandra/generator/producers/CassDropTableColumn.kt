package com.intellij.database.dialects.cassandra.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.DropTableColumn
import com.intellij.database.dialects.cassandra.model.CassTableColumn

/**
 * "alter table t drop column".
 */
class CassDropTableColumn(context: ScriptingContext, element: CassTableColumn) : DropTableColumn<CassTableColumn>(context, element) {
  override fun produceDrop() = newCoding {
    // Appended to alterTable's text on the same line, giving "alter table t drop c".
    alterTable() + "drop" + name(nameScr())
  }
}
