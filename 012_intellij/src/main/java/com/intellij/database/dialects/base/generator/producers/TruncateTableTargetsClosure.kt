package com.intellij.database.dialects.base.generator.producers

import com.intellij.database.dialects.base.generator.Operation
import com.intellij.util.Function

internal object TruncateTableTargetsClosure : Function<Operation, TruncateProducer<*>?> {
  /**
   * Null for an operation whose producer is of any other kind.
   */
  override fun `fun`(op: Operation): TruncateProducer<*>? = op.producer as? TruncateProducer<*>
}
