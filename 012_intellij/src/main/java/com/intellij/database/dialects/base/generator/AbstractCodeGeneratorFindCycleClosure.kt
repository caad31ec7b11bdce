package com.intellij.database.dialects.base.generator

import com.intellij.openapi.util.Condition

internal class AbstractCodeGeneratorFindCycleClosure(private val visited: Set<Operation>) : Condition<Operation> {
  /**
   * True only for operations not yet in the set; the set is only read here.
   */
  override fun value(op: Operation): Boolean = op !in visited
}
