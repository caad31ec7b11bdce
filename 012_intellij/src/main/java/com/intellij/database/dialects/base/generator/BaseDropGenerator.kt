package com.intellij.database.dialects.base.generator

import com.intellij.database.model.basic.BasicElement
import com.intellij.database.script.generator.ScriptingSingleModelTask

/**
 * Drops the task's elements, each after what depends on it.
 */
open class BaseDropGenerator(context: ScriptingContext) : AbstractCodeGenerator(context) {
  val prepared: MutableMap<BasicElement, Operation> = LinkedHashMap()

  override fun prepareScenario() {
    for (element in (context.task as? ScriptingSingleModelTask)?.elements ?: emptyList()) prepareElement(element, scenario.root)
    linkDependents(prepared)
  }

  /**
   * Registers the element's drop under the operation, unless it is prepared already (then null).
   */
  fun prepareElement(element: BasicElement, root: Operation): Operation? {
    // A second call for the same element registers nothing.
    if (prepared.containsKey(element)) return null
    return context.helper.createDropProducer(context, element).register(this, root)
  }

  override fun produce(op: Operation) {
    if (op.provided || op.produced) return
    op.produced = true
    op.producer.produce()
  }

  companion object {
    @JvmField
    val DROP = OperationType("drop")

    /**
     * An object is dropped only after the objects that depend on it (a table after the foreign keys that refer to it).
     */
    fun linkDependents(prepared: Map<BasicElement, Operation>) {
      for ((element, op) in prepared) {
        // Only drops are ordered; any other operations in the map are skipped.
        if (op.producer.type !== DROP) continue
        for (predecessor in element.predecessors) {
          val other = prepared[predecessor] ?: continue
          // The predecessor's drop waits until this element no longer exists. The identity check
          // keeps an operation from waiting on itself.
          if (other.producer.type === DROP && other !== op) other.requires(matches(EffectType.Unexistent, element))
        }
      }
    }
  }
}
