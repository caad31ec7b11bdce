package com.intellij.database.dialects.base.generator

import com.intellij.database.model.DasArgument
import com.intellij.database.model.DasRoutine
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicRoutine
import com.intellij.database.script.generator.ScriptingSingleModelTask

/**
 * Writes calls of the task's routines, their arguments as parameters.
 */
open class BaseExecuteGenerator(context: ScriptingContext) : AbstractCodeGenerator(context) {
  /**
   * Any task other than a single-model one yields no elements, so the scenario stays empty.
   */
  override fun prepareScenario() {
    for (element in (context.task as? ScriptingSingleModelTask)?.elements ?: emptyList()) prepareElement(element, scenario.root)
  }

  fun prepareElement(element: BasicElement, root: Operation) {
    // Only routines get an execute operation. Any other element adds nothing under the root.
    makeExecuteOperation(element, root)?.parent = root
  }

  /**
   * The operation that executes the element, or null when it is nothing to execute.
   */
  open fun makeExecuteOperation(element: BasicElement, root: Operation): Operation? =
    if (element is BasicRoutine) Operation(ExecuteProducer(element)) else null

  /**
   * "call" of a procedure, "select" of a function, with a parameter for each argument passed in.
   */
  open fun generateRoutine(producer: ElementProducer<BasicRoutine>) {
    val routine = producer.element
    // Return and result arguments are what the routine gives back, not what the call passes, so
    // they get no placeholder.
    val passed = routine.arguments.filter { it.argumentDirection != DasArgument.Direction.RETURN && it.argumentDirection != DasArgument.Direction.RESULT }
    // Example: a function f with two in arguments and a return becomes "select f(?, ?)". A
    // procedure p with one argument becomes "call p(?)".
    val verb = if (routine.routineKind == DasRoutine.Kind.FUNCTION) "select" else "call"
    newCoding { adapter ->
      with(adapter) { +verb + routine.currentScopeName() - "(" - passed.joinToString(", ") { "?" } - ")" }
    }
  }

  private inner class ExecuteProducer(routine: BasicRoutine) : ElementProducer<BasicRoutine>(context, EXECUTE, routine) {
    override fun produce() = generateRoutine(this)
  }

  companion object {
    @JvmField
    val EXECUTE = OperationType("execute")
  }
}
