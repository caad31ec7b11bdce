/*
 * Scripts Hive table changes on top of AlterTable and overrides two operations. Comment changes go
 * through hiveCommentStatement with table and tblproperties, and renames get their own statement.
 */
package com.intellij.database.dialects.hive.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.AlterTable
import com.intellij.database.dialects.hivebase.model.HiveBaseTable
import com.intellij.database.model.ElementAlteration

class HiveAlterTable(context: ScriptingContext, elements: ElementAlteration<out HiveBaseTable>) : AlterTable<HiveBaseTable>(context, elements) {

  override fun produceAlterComment() {
    hiveCommentStatement("table", "tblproperties")
  }

  /**
   * The source name goes first and the target name second, for example alter table t1 rename to
   * t2.
   */
  override fun produceRename() {
    newCoding {
      +"alter table" + name(fromNameScr()) + "rename to" + name(toNameScr())
    }
  }
}
