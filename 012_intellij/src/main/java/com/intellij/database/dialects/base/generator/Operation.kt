package com.intellij.database.dialects.base.generator

import com.intellij.database.model.basic.BasicElement
import com.intellij.util.containers.JBTreeTraverser

/**
 * A node of a scenario: what its producer writes, the effects it has, the effects it needs, and the operations
 * nested in it (written inside or after it). Its preceders are the operations that provide what it needs.
 */
class Operation(val producer: Producer) {
  private val myNested = LinkedHashSet<Operation>()
  private val myPreceders = LinkedHashSet<Operation>()

  val effects: MutableList<Effect> = ArrayList()
  val requires: MutableList<RequiredEffect> = ArrayList()

  /**
   * Counts used while ordering and while looking for cycles.
   */
  var incidence: Int = 0

  /**
   * Set when what the operation does is done by another one (its parent's statement), so it writes nothing.
   */
  var provided: Boolean = false

  /**
   * Set once the operation's code is written, so it is not written twice.
   */
  var produced: Boolean = false

  init {
    // This links the producer back, so it can reach its operation's nested operations.
    producer.operation = this
  }

  /**
   * Setting the parent moves the operation from its old parent's nested operations to the new one's.
   */
  var parent: Operation? = null
    set(value) {
      // An operation is removed from its old parent before joining the new one, so it sits in at
      // most one nested set. Setting the same parent again moves it to the end.
      field?.myNested?.remove(this)
      field = value
      value?.myNested?.add(this)
    }

  val nestedOperations: Set<Operation> get() = myNested

  val preceders: Set<Operation> get() = myPreceders

  val element: BasicElement? get() = (producer as? ElementProducer<*>)?.element

  /**
   * The operations among this one's siblings that must come before it: the preceders of this operation and of all
   * operations nested in it, each taken at the level of this operation.
   */
  val flatPreceders: Set<Operation>
    get() {
      val result = LinkedHashSet<Operation>()
      val own = parent
      for (op in traverse()) {
        for (p in op.preceders) {
          var sibling: Operation? = p
          // Each preceder is climbed until it is a sibling of this operation. One outside the
          // parent's subtree ends as null and is dropped.
          while (sibling != null && sibling.parent !== own) sibling = sibling.parent
          // A preceder nested in this operation maps to the operation itself and is left out.
          if (sibling != null && sibling !== this) result.add(sibling)
        }
      }
      return result
    }

  fun link(operations: Iterable<Operation?>) {
    // Null and self links are ignored, and a repeated link is kept once.
    for (op in operations) if (op != null && op !== this) myPreceders.add(op)
  }

  fun unlinkAll() {
    myPreceders.clear()
  }

  /**
   * This operation and those nested in it, at any depth.
   */
  fun traverse(): JBTreeTraverser<Operation> = JBTreeTraverser.from<Operation> { it.nestedOperations }.withRoot(this)

  fun stealChildrenFrom(other: Operation) {
    // The children are copied first, since setting parent changes other's nested set during the
    // loop.
    for (child in ArrayList(other.myNested)) child.parent = this
  }

  override fun toString(): String = producer.shortText() + (element?.let { " " + it.kind.code() + " " + it.name } ?: "")
}

/**
 * The element of an element producer's operation.
 */
fun element(op: Operation): BasicElement = op.element ?: throw IllegalArgumentException("$op has no element")
