package com.intellij.database.dialects.base.generator

internal class AbstractCodeGeneratorCreateRootProducerClosure1x1(private val generator: AbstractCodeGenerator) : (Operation) -> Unit {
  override fun invoke(op: Operation) {
    // Passes each operation to the generator, whose own produce rules decide whether it is
    // written.
    generator.produce(op)
  }
}
