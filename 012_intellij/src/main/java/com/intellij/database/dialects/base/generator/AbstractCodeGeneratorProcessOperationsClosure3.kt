package com.intellij.database.dialects.base.generator

import com.intellij.database.script.SimpleCompositeText

/**
 * Writes, as a statement of its own, the error that the operations below could not be ordered (they depend on one
 * another in a cycle).
 */
internal class AbstractCodeGeneratorProcessOperationsClosure3(
  private val context: ScriptingContext,
  private val outputContext: ScriptingContext,
  type: OperationType,
) : Producer(type) {
  override fun produce() {
    val builder = outputContext.builder
    // The text pending so far is saved and cleared, so the error goes out as a statement by
    // itself.
    val saved = SimpleCompositeText(builder)
    builder.clearAll()
    context.adapter.error("cyclic dependencies: the following statements may be in the wrong order")
    outputContext.script.add(SimpleCompositeText(builder))
    builder.clearAll()
    // The saved text is put back, so the statement being built continues after the error.
    for (fragment in saved.fragments) builder.append(fragment)
  }
}
