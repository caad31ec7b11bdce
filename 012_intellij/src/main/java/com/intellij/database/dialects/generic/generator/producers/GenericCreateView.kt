/*
 * Builds generic SQL that creates a view from its fully qualified name and stored source text, and
 * writes a comment statement for it.
 */
package com.intellij.database.dialects.generic.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.CreateView
import com.intellij.database.dialects.base.generator.producers.commentStatement
import com.intellij.database.dialects.generic.model.GenericView

class GenericCreateView(context: ScriptingContext, element: GenericView) : CreateView<GenericView>(context, element) {

  override fun produceCreate() = newCoding {
    +"create view" + fqName() + "as"
    source(element.sourceText?.content)
  }

  /**
   * The comment statement is written with the object kind table, even though the element here is a
   * view.
   */
  override fun produceComment(exists: Boolean, comment: String?) =
    commentStatement("table", comment)

}
