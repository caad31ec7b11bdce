/*
 * Orders a set of operations by a topological sort over their flat preceders, and snapshots
 * collected statements into a result. generateSuccessors maps each operation to those that must
 * follow it and stores its count of in-set preceders as incidence. processOperations lowers those
 * counts as operations run, taking ready ones from a pre-order priority queue. A cycle is broken
 * by emitting an error operation, then forcing one pending operation through.
 */
@file:JvmName("AbstractCodeGeneratorKt")

package com.intellij.database.dialects.base.generator

import com.google.common.collect.ImmutableList
import com.intellij.database.script.generator.ScriptCategory
import com.intellij.database.script.generator.ScriptingResult
import com.intellij.util.containers.JBIterable
import com.intellij.util.containers.MultiMap

fun createResult(context: ScriptingContext): ScriptingResult {
  val script = ImmutableList.copyOf(context.script)
  // Copying first keeps the result fixed while the context's list is emptied for later output.
  context.script.clear()
  return ScriptingResultImpl(script, context.helper.statementDelimiterStr, context.helper.statementDelimiterOwnsLine)
}

fun processOperations(context: ScriptingContext, operations: Set<Operation>, processor: (Operation) -> Unit) {
  val cmp = operations.createPreOrderComparator()
  val successors = generateSuccessors(operations)
  val queue = LinkedPriorityQueue<Operation>(cmp)
  operations.forEach {
    if (it.incidence == 0) {
      queue.add(it)
    }
  }
  while (!successors.keySet().isEmpty()) {
    while (!queue.isEmpty()) {
      val op = queue.poll()!!
      // Operations already run are no longer keys, so a second queue entry, as after a forced
      // release, is skipped.
      val rev = successors.remove(op) ?: continue
      processor(op)
      for (it2 in rev) {
        --it2.incidence
        if (it2.incidence == 0) {
          queue.add(it2)
        }
      }
    }
    if (!successors.keySet().isEmpty()) {
      // cycle: release the pending operation with the fewest remaining predecessors
      var minElem: Operation? = null
      var minValue = Int.MAX_VALUE

      for (it in operations) {
        // Only pending operations compete; the fewest remaining preceders wins, so incidence 1
        // beats 2.
        val v = if (successors.containsKey(it)) it.incidence else Int.MAX_VALUE
        if (minElem == null || minValue > v) {
          minElem = it
          minValue = v
        }
      }
      queue.add(minElem!!)
      processor(Operation(AbstractCodeGeneratorProcessOperationsClosure3(context, context, AbstractCodeGenerator.ERROR)))
      if (context.task.category == ScriptCategory.CREATE_DEFINITION || context.task.category == ScriptCategory.CREATE_COMPLETE) {
        val root = JBIterable.generate(operations.first()) { it.parent }.first()!!
        AbstractCodeGenerator.LOG.warn("Found cycle\n" + ScenarioDot(Scenario(root.producer)).build().toString())
      }
    }
  }
}

private fun generateSuccessors(operations: Set<Operation>): MultiMap<Operation, Operation> {
  val successors = MultiMap.createSet<Operation, Operation>()

  for (op in operations) {
    val flatPreceders: Iterable<Operation> = op.flatPreceders
    // Registering every operation as a key, even one with no successors, keeps the outer loop
    // going until all have run.
    successors.getModifiable(op)
    var incidence = 0

    for (p in flatPreceders) {
      // Preceders outside the set are ignored, so they never hold an operation back.
      if (operations.contains(p)) {
        successors.putValue(p, op)
        ++incidence
      }
    }
    op.incidence = incidence
  }
  return successors
}

internal fun Collection<Operation>.createPreOrderComparator(): Comparator<Operation> {
  return PreOrderComparator()
}
