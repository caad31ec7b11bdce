package com.intellij.database.dialects.oracle.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.CreateView
import com.intellij.database.dialects.base.generator.producers.commentStatement
import com.intellij.database.dialects.oracle.model.OraView

/**
 * "create [or replace] view name as query"; a view's comment is set as a table's.
 */
class OraCreateView(context: ScriptingContext, element: OraView) : CreateView<OraView>(context, element) {
  override fun produceCreate() = newCoding(OraCreateViewProduceCreateClosure(this))

  /**
   * Oracle has no comment statement for views, so a view is commented as a table.
   */
  override fun produceComment(exists: Boolean, comment: String?) = commentStatement("table", comment)
}
