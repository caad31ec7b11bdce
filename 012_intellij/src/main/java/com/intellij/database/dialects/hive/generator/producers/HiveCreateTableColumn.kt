package com.intellij.database.dialects.hive.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.CreateLikeColumn
import com.intellij.database.dialects.hivebase.model.HiveBaseTableColumn
import com.intellij.database.script.generator.ScriptLocus

/**
 * A column's comment is part of its definition; a column added later goes in by "add columns (...)".
 */
class HiveCreateTableColumn(context: ScriptingContext, element: HiveBaseTableColumn) : CreateLikeColumn<HiveBaseTableColumn>(context, element) {
  /**
   * Inside a table's create statement the column uses the base column text. Outside it, the column
   * is added to an existing table by its own statement.
   */
  override fun produceCreate() {
    if (context.locus == ScriptLocus.IN_TABLE) return super.produceCreate()
    newCoding {
      // The column specification already ends with the comment clause, so "add columns" carries
      // the comment without a separate statement.
      alterTable(element.likeTable, null) + "add columns (" - quote(element) + makeColumnSpecification() - ")"
    }
  }

  /**
   * A null comment adds nothing. Otherwise " comment " and the hiveSqlString form are appended
   * after the base specification.
   */
  override fun makeColumnSpecification(): String? =
    super.makeColumnSpecification() + (element.comment?.let { " comment " + it.hiveSqlString } ?: "")

  /**
   * Left empty because the comment is already part of the column specification. A separate comment
   * statement would set it twice.
   */
  override fun produceComment(exists: Boolean, comment: String?) = Unit
}
