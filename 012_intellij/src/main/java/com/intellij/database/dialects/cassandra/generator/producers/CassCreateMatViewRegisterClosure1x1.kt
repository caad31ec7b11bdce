package com.intellij.database.dialects.cassandra.generator.producers

import com.intellij.database.dialects.cassandra.model.CassKey
import com.intellij.database.model.basic.BasicElement

/**
 * The view's key: it is written in the view's statement.
 */
internal object CassCreateMatViewRegisterClosure1x1 : (BasicElement) -> Boolean {
  /**
   * True only for the key, which the view's own statement writes.
   */
  override fun invoke(child: BasicElement): Boolean = child is CassKey
}
