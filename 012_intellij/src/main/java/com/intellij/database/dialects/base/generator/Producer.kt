package com.intellij.database.dialects.base.generator

/**
 * Writes the code of one operation of a scenario.
 */
abstract class Producer(val type: OperationType) {
  /**
   * The operation this producer is the producer of, set when the operation is made.
   */
  var operation: Operation? = null

  /**
   * The operations nested in this producer's operation.
   */
  val nestedOperations: Set<Operation> get() = operation?.nestedOperations ?: emptySet()

  /**
   * Before an operation is made for the producer, nestedOperations is empty.
   */
  abstract fun produce()

  /**
   * A short description for diagnostics.
   */
  open fun shortText(): String = type.name

  override fun toString(): String = shortText()
}

/**
 * A producer whose code is the block.
 */
class SimpleProducer(type: OperationType, private val block: SimpleProducer.() -> Unit) : Producer(type) {
  /**
   * The block runs with the producer as receiver, so it can use its nested operations.
   */
  override fun produce() = block()
}
