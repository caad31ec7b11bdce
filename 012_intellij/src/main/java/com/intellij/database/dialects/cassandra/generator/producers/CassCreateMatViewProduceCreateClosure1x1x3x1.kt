package com.intellij.database.dialects.cassandra.generator.producers

import com.intellij.database.dialects.base.generator.Operation

/**
 * Writes a nested operation of the view that is not written elsewhere (the key is written in the footer).
 */
internal object CassCreateMatViewProduceCreateClosure1x1x3x1 : (Operation) -> Unit {
  override fun invoke(op: Operation) {
    // Skips operations provided elsewhere or already written, so each is produced once.
    if (op.provided || op.produced) return
    op.produced = true
    op.producer.produce()
  }
}
