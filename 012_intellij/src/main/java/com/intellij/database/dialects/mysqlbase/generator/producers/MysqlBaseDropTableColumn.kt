/*
 * Drops a table column in one statement: the alterTable() prefix followed by "drop column" and the
 * column's name.
 */
package com.intellij.database.dialects.mysqlbase.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.DropTableColumn
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseTableColumn

class MysqlBaseDropTableColumn(context: ScriptingContext, element: MysqlBaseTableColumn) : DropTableColumn<MysqlBaseTableColumn>(context,
                                                                                                                                 element) {
  override fun produceDrop() {
    newCoding {
      // The column name is produced by name(nameScr()), unqualified, because the alterTable()
      // prefix already carries the table.
      alterTable() + "drop column" + name(nameScr())
    }
  }
}
