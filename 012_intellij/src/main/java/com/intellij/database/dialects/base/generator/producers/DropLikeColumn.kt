/*
 * Drop producer for column-like elements that builds ALTER TABLE clauses against the owning table.
 */
package com.intellij.database.dialects.base.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.model.basic.BasicLikeColumn

open class DropLikeColumn<T : BasicLikeColumn>(context: ScriptingContext, element: T) : DropProducer<T>(context, element) {
  protected fun alterTable(): ScriptingContext.NewCodingAdapter = sqlClause { this.alterTable() }
  /**
   * Passes the element's likeTable with a null second argument to the adapter's alterTable.
   */
  fun ScriptingContext.NewCodingAdapter.alterTable() = alterTable(element.likeTable, null)
}
