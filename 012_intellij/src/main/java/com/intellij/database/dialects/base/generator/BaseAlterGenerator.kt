package com.intellij.database.dialects.base.generator

import com.intellij.database.model.ElementAlteration
import com.intellij.database.model.ElementCreation
import com.intellij.database.model.ElementDeletion
import com.intellij.database.model.ElementDelta
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.script.generator.ScriptingAlterTask

/**
 * Turns the source model's elements into the target model's: drops, creations and alterations of the task's
 * correspondence, each after what it needs.
 */
open class BaseAlterGenerator(context: ScriptingContext) : AbstractCodeGenerator(context) {
  /**
   * Creations and drops go through these generators, whose prepared maps keep an element from
   * being registered twice.
   */
  val creator: BaseCreateGenerator = BaseCreateGenerator(context)
  val dropper: BaseDropGenerator = BaseDropGenerator(context)

  /**
   * The operation of each altered element (by its source element).
   */
  val prepared: MutableMap<BasicElement, Operation> = LinkedHashMap()

  override fun prepareScenario() {
    // A task that is not an alter task leaves the scenario empty.
    for (delta in (context.task as? ScriptingAlterTask)?.correspondence ?: emptyList()) prepareElement(delta, scenario.root)
    // Drops within an alteration are ordered after what depends on them, the same as in a drop
    // script.
    BaseDropGenerator.linkDependents(dropper.prepared)
  }

  /**
   * Registers the change of the delta under the operation; null when it is prepared already or changes nothing.
   */
  fun prepareElement(delta: ElementDelta<*>, root: Operation): Operation? = when (delta) {
    is ElementCreation<*> -> creator.prepareElement(delta.targetElement!!, root)
    is ElementDeletion<*> -> dropper.prepareElement(delta.sourceElement!!, root)
    is ElementAlteration<*> ->
      if (prepared.containsKey(delta.sourceElement)) null
      else context.helper.createAlterProducer(context, delta).register(this, root)
    else -> null
  }

  /**
   * The operation is skipped when provided or already written; the flag is set first so re-entry
   * writes nothing.
   */
  override fun produce(op: Operation) {
    if (op.provided || op.produced) return
    op.produced = true
    op.producer.produce()
  }

  /**
   * Cycles are broken the creator's way, by detaching an element into a statement of its own.
   */
  override fun getEdgeFixers(): List<EdgeFixer> = creator.getEdgeFixers()

  companion object {
    @JvmField
    val ALTER = OperationType("alter")
  }
}
