/*
 * Builds a single Hive create materialized view statement. It includes the if not exists guard,
 * the qualified name and an optional inline comment. Non-ignored properties follow as
 * tblproperties, then as and the view's source text.
 */
package com.intellij.database.dialects.hive.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.CreateView
import com.intellij.database.dialects.base.generator.producers.ifNotExists
import com.intellij.database.dialects.hive.model.HiveMatView

class HiveCreateMatView(context: ScriptingContext, element: HiveMatView): CreateView<HiveMatView>(context, element) {

  /**
   * Does nothing because the comment is already part of the create statement.
   */
  override fun produceComment(exists: Boolean, comment: String?) = Unit

  override fun produceCreate() {
    newCoding {
      +"create materialized view" + ifNotExists() + fqName()
      newLine()
      // A null comment skips only this clause; the newLine after it still runs.
      if (element.comment != null) +"comment" + element.comment?.hiveSqlString
      newLine()
      properties(element.nonIgnoredProperties, "tblproperties")
      +"as"
      source(element.sourceText?.content)
    }
  }
}
