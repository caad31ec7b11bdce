package com.intellij.database.dialects.vertica.generator.producers

/**
 * Writes the routine's argument types after its name.
 */
internal class VertDropRoutineProduceDropClosure1x1(private val producer: VertDropRoutine) : () -> Unit {
  override fun invoke() {
    // Writes the element's prototype where the producer invokes this closure.
    producer.proto(producer.element, false)
  }
}
