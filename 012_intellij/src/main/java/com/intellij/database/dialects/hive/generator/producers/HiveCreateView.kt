package com.intellij.database.dialects.hive.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.CreateView
import com.intellij.database.dialects.base.generator.producers.ifNotExists
import com.intellij.database.dialects.hivebase.model.HiveBaseView

/**
 * "create view [if not exists] name [comment '...'] [tblproperties (...)] as query"; the comment is in the statement.
 */
class HiveCreateView(context: ScriptingContext, element: HiveBaseView) : CreateView<HiveBaseView>(context, element) {
  /**
   * Left empty because the comment clause is written inside the create view statement itself.
   */
  override fun produceComment(exists: Boolean, comment: String?) = Unit

  override fun produceCreate() {
    newCoding {
      +"create view" + ifNotExists() + fqName()
      newLine()
      // The comment clause is written only when the view has a comment. Both newLine calls run
      // either way.
      if (element.comment != null) +"comment" + element.comment?.hiveSqlString
      newLine()
      // Ignored properties are filtered out before the tblproperties clause is written.
      properties(element.nonIgnoredProperties, "tblproperties")
      +"as"
      // The query text goes after "as" and may be null.
      source(element.sourceText?.content)
    }
  }
}
