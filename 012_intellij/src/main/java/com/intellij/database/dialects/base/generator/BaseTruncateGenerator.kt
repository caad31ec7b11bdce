package com.intellij.database.dialects.base.generator

import com.intellij.database.model.basic.BasicElement
import com.intellij.database.script.generator.ScriptingSingleModelTask

/**
 * Empties the task's tables.
 */
open class BaseTruncateGenerator(context: ScriptingContext) : AbstractCodeGenerator(context) {
  /**
   * The map keeps insertion order, so its elements come out in the order they were prepared.
   */
  val prepared: MutableMap<BasicElement, Operation> = LinkedHashMap()

  override fun prepareScenario() {
    for (element in (context.task as? ScriptingSingleModelTask)?.elements ?: emptyList()) prepareElement(element, scenario.root)
  }

  fun prepareElement(element: BasicElement, root: Operation): Operation? {
    // An element already prepared gets no second operation. The null result tells the caller
    // nothing was added.
    if (prepared.containsKey(element)) return null
    return context.helper.createTruncateProducer(context, element).register(this, root)
  }

  companion object {
    @JvmField
    val TRUNCATE = OperationType("truncate")
  }
}
