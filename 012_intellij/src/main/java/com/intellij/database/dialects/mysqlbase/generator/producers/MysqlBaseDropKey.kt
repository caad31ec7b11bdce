/*
 * Drops a key through the alterTable() prefix. The clause chosen depends on whether the key is the
 * primary key.
 */
package com.intellij.database.dialects.mysqlbase.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.DropKey
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseKey

class MysqlBaseDropKey(context: ScriptingContext, element: MysqlBaseKey) : DropKey<MysqlBaseKey>(context, element) {
  override fun produceDrop() {
    newCoding {
      // alterTable() runs before the branch, so both clauses below follow the same prefix.
      alterTable()
      // A primary key is dropped without naming it. Any other key adds "drop key" and its name
      // from nameScr().
      if (element.isPrimary) +"drop primary key" else +"drop key" + nameScr()
    }
  }
}
