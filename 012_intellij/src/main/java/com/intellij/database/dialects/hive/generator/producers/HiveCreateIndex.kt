/*
 * Builds a Hive create index statement that includes the table word. Type, deferred rebuild, index
 * table and comment are appended as clauses, each on its own line.
 */
package com.intellij.database.dialects.hive.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.CreateIndex
import com.intellij.database.dialects.hive.model.HiveIndex

class HiveCreateIndex(context: ScriptingContext, element: HiveIndex) : CreateIndex<HiveIndex>(context, element) {
  override fun addTableWord() = true

  /**
   * Left empty because the comment is written inline by appendProperties, not as a separate
   * statement.
   */
  override fun produceComment(exists: Boolean, comment: String?) {}

  override fun appendProperties() {
    sqlClause {
      element.type?.let { +"as" + it.hiveSqlString }
      newLine()

      +"with deferred rebuild"
      newLine()
      element.indexTableName?.let { +"in table" + it.scr }
      newLine()
      element.comment?.let { +"comment" + it.hiveSqlString }
    }
  }
}
