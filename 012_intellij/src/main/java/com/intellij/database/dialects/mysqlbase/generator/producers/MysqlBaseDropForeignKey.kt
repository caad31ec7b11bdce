/*
 * Drops a foreign key in a single statement. It uses the alterTable() prefix rather than a
 * standalone drop statement.
 */
package com.intellij.database.dialects.mysqlbase.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.DropForeignKey
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseForeignKey

class MysqlBaseDropForeignKey(context: ScriptingContext, element: MysqlBaseForeignKey) : DropForeignKey<MysqlBaseForeignKey>(context, element) {
  override fun produceDrop() {
    newCoding {
      // The key is named with nameScr() and not fqName(), so the qualification comes only from the
      // alterTable() prefix.
      alterTable() + "drop foreign key" + nameScr()
    }
  }
}
