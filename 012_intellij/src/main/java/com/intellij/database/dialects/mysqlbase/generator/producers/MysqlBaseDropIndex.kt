/*
 * Produces "drop index" with the index's qualified name, followed by "on" and the name of the
 * table that owns the index.
 */
package com.intellij.database.dialects.mysqlbase.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.DropIndex
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseIndex

class MysqlBaseDropIndex(context: ScriptingContext, element: MysqlBaseIndex) : DropIndex<MysqlBaseIndex>(context, element) {
  override fun produceDrop() {
    // The table name is read from element.likeTable through its currentScopeName().
    newCoding {
      +"drop index" + fqName() + "on" + name(element.likeTable?.currentScopeName())
    }
  }
}
