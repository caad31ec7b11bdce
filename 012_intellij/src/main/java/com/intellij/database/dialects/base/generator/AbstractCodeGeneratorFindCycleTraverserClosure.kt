package com.intellij.database.dialects.base.generator

import com.intellij.openapi.util.Condition

/**
 * Operations whose preceders were all walked already are not walked again.
 */
internal class AbstractCodeGeneratorFindCycleTraverserClosure(private val visited: Set<Operation>) : Condition<Operation> {
  /**
   * The set is only read here; whoever walks the graph fills it.
   */
  override fun value(op: Operation): Boolean = op !in visited
}
