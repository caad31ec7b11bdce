package com.intellij.database.dialects.base.generator

import com.intellij.database.dialects.base.generator.producers.CreateProducer
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.script.generator.ScriptingSingleModelTask

/**
 * Creates the task's elements (and, for a complete script, all they hold), each after what it needs.
 */
open class BaseCreateGenerator(context: ScriptingContext) : AbstractCodeGenerator(context) {
  /**
   * The operation of each element prepared so far.
   */
  val prepared: MutableMap<BasicElement, Operation> = LinkedHashMap()

  override fun prepareScenario() {
    // A task that is not a single-model task leaves the scenario empty.
    for (element in (context.task as? ScriptingSingleModelTask)?.elements ?: emptyList()) prepareElement(element, scenario.root)
  }

  /**
   * Registers the element's creation under the operation; an element prepared already is left where it is (and
   * null is returned) unless [force] moves it there.
   */
  fun prepareElement(element: BasicElement, root: Operation, force: Boolean = false): Operation? {
    // With force, the existing operation moves under the new root instead of being registered a
    // second time.
    prepared[element]?.let {
      if (!force) return null
      it.parent = root
      return it
    }
    return context.helper.createProducer(context, element).register(this, root)
  }

  override fun produce(op: Operation) {
    if (op.provided || op.produced) return
    op.produced = true
    op.producer.produce()
  }

  override fun getEdgeFixers(): List<EdgeFixer> = listOf(DetachFixer)

  /**
   * Breaks a cycle by taking an element written inside the statement of another (a foreign key in its table) out
   * to a statement of its own, where the DBMS can create it alone.
   */
  private object DetachFixer : EdgeFixer() {
    override fun fix(root: Operation, op1: Operation, op2: Operation, parent: ((BasicElement) -> Operation)?): Boolean {
      // Only a creation can be detached; anything else is reported as not fixed.
      val producer = op2.producer as? CreateProducer<*> ?: return false
      // An operation already at the top, or without a parent, is a statement of its own, so there
      // is nothing to detach.
      if (op2.parent === root || op2.parent == null) return false
      // Whether the element can be created alone depends on the task's DBMS version; if it cannot,
      // the cycle stays.
      if (!producer.canCreateAlone()[producer.task.version]) return false
      op2.parent = root
      return true
    }
  }

  companion object {
    @JvmField
    val CREATE = OperationType("create")
  }
}
