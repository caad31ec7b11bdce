package com.intellij.database.dialects.base.generator

import com.intellij.util.containers.JBTreeTraverser

/**
 * The tree of operations a generator writes, below the root producer's operation.
 */
class Scenario(rootProducer: Producer) {
  /**
   * A producer that already has an operation keeps it as the root. Otherwise a new operation is
   * made, which links itself to the producer.
   */
  val root: Operation = rootProducer.operation ?: Operation(rootProducer)

  fun traverse(): JBTreeTraverser<Operation> = root.traverse()
}

/**
 * Walks from operations to those that must come before them, at their own level.
 */
fun traversePreceders(): JBTreeTraverser<Operation> = JBTreeTraverser.from { it.flatPreceders }
