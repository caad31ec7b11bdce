/*
 * Produces view columns through the shared column-like creation logic, differing only in declaring
 * comments unsupported.
 */
package com.intellij.database.dialects.vertica.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.CreateLikeColumn
import com.intellij.database.dialects.vertica.model.VertViewColumn

internal class VertCreateViewColumn(context : ScriptingContext, element : VertViewColumn) : CreateLikeColumn<VertViewColumn>(context, element) {
  /**
   * Reports UNSUPPORTED, so no comment statement is offered for view columns.
   */
  override fun canComment() = UNSUPPORTED
}
