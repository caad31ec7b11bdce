/*
 * Scripts Hive materialized view changes on top of AlterView. Comments use the same
 * hiveCommentStatement call as HiveAlterTable, while renames and query changes both fall back to
 * produceDropCreate.
 */
package com.intellij.database.dialects.hive.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.AlterView
import com.intellij.database.dialects.hive.model.HiveMatView
import com.intellij.database.model.ElementAlteration

class HiveAlterMatView(context: ScriptingContext, elements: ElementAlteration<out HiveMatView>) : AlterView<HiveMatView>(context, elements) {

  override fun produceAlterComment() {
    hiveCommentStatement("table", "tblproperties")
  }

  override fun produceRename() {
    produceDropCreate()
  }

  /**
   * This override never patches a changed defining query in place.
   */
  override fun produceAlterQuery() {
    produceDropCreate()
  }
}
