/*
 * Produces a drop-table statement. It adds a "temporary" keyword for temporary tables, and ends
 * with ifExists(), the qualified name and restrictCascade().
 */
package com.intellij.database.dialects.mysqlbase.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.DropTable
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseTable

class MysqlBaseDropTable(context: ScriptingContext, element: MysqlBaseTable) : DropTable<MysqlBaseTable>(context, element) {
  override fun produceDrop() {
    // A temporary table gives "drop temporary table …". Otherwise temp is null and that null goes
    // into the chain between "drop" and "table".
    val temp = if (element.isTemporary) "temporary" else null
    newCoding {
      +"drop" + temp + "table" + ifExists() + fqName() + restrictCascade()
    }
  }
}
