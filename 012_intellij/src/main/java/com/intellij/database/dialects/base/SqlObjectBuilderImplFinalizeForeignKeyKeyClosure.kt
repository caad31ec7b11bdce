package com.intellij.database.dialects.base

import com.intellij.database.model.basic.BasicKey
import com.intellij.openapi.util.Condition

/**
 * A key of the referenced table whose columns are the foreign key's referenced columns, in their order.
 */
class SqlObjectBuilderImplFinalizeForeignKeyKeyClosure(private val refCols: List<String>) : Condition<BasicKey> {
  /**
   * The order of the columns counts: a key on the same columns in another order does not match.
   */
  override fun value(key: BasicKey): Boolean = key.colNames == refCols
}
