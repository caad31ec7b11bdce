package com.intellij.database.dialects.base.generator

/**
 * Writes an operation that goes to a sink, once, unless another operation does what it does.
 */
internal object AbstractCodeGeneratorSinkProducerProduceClosure : (Operation) -> Unit {
  override fun invoke(op: Operation) {
    // Provided means another operation covers this one. Setting produced before writing keeps any
    // re-entry from writing it twice.
    if (op.provided || op.produced) return
    op.produced = true
    op.producer.produce()
  }
}
