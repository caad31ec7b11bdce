/*
 * Builds SQL data-flow graphs for routines and analyses them. Reachability walks forwards from the
 * entry point and also descends into reached subroutine bodies. The cursor analysis stays in the
 * graph it is called on. It works backwards from the exit point, so predecessors are handled
 * before their successors. Along each edge whose source has a path from the entry, it propagates
 * the possible open, closed or unknown states of each cursor definition. Exit-point search looks
 * back through jump instructions, and the parent helpers walk nesting chains of builders and
 * graphs.
 */
package com.intellij.sql.dataFlow

import com.intellij.openapi.progress.ProgressManager
import com.intellij.sql.com.intellij.sql.dataFlow.instructions.SqlCursorInstruction
import com.intellij.sql.dataFlow.instructions.SqlAssignmentInstruction
import com.intellij.sql.dataFlow.instructions.SqlFlowGraph
import com.intellij.sql.dataFlow.instructions.SqlInstruction
import com.intellij.sql.dataFlow.instructions.SqlInstructionVisitor
import com.intellij.sql.dataFlow.instructions.SqlJumpInstruction
import com.intellij.sql.dataFlow.instructions.SqlPseudoValueSource
import com.intellij.sql.dataFlow.instructions.SqlSubroutineDefinitionInstruction
import com.intellij.sql.psi.SqlDefinition
import com.intellij.sql.psi.SqlQueryExpression
import com.intellij.sql.psi.SqlRoutineDefinition
import com.intellij.sql.psi.impl.SqlImplUtil
import com.intellij.util.containers.JBTreeTraverser
import com.intellij.util.containers.Stack
import java.util.ArrayDeque

/**
 * Lets the dialect's DFA visitor walk this routine and returns the graph it accumulated.
 */
fun SqlRoutineDefinition.buildFlowGraph(): SqlFlowGraph {
  val visitor = SqlImplUtil.getSqlDialectSafe(this).createDFAVisitor()
  accept(visitor)
  return visitor.flowGraph
}

/**
 * Dispatches every instruction, in list order, to the visitor.
 */
fun SqlFlowGraph.accept(visitor: SqlInstructionVisitor) {
  instructions.forEach { it.accept(visitor) }
}

/**
 * Removes each instruction reached by depth-first search from the entry point from the full set
 * and returns the rest in the graph's order.
 */
fun SqlFlowGraph.findUnreachableInstructions(): Collection<SqlInstruction> {
  val unprocessed = LinkedHashSet(instructions)

  val stack: Stack<SqlInstruction> = Stack()
  stack.push(entryPoint)

  while (!stack.isEmpty()) {
    val instruction = stack.pop()
    // Removal doubles as the visited check: an instruction already removed, or never in the set,
    // is skipped, which also stops loops.
    if (!unprocessed.remove(instruction)) {
      continue
    }

    // A reached subroutine definition adds its body's instructions to the set and walks them from
    // the body's entry, so dead code inside it is reported too.
    if (instruction is SqlSubroutineDefinitionInstruction) {
      unprocessed.addAll(instruction.flowGraph.instructions)
      stack.push(instruction.flowGraph.entryPoint)
    }

    instruction.successors.forEach(stack::push)
  }

  return unprocessed
}

/**
 * Maps each cursor instruction to the states its cursor may have on arrival; for example, OPEN c
 * followed by FETCH c maps FETCH c to {OPEN}.
 */
fun SqlFlowGraph.computeCursorStates(): Map<SqlCursorInstruction, Set<CursorState>> {
  val states: MutableMap<SqlInstruction, MutableMap<SqlDefinition, MutableSet<CursorState>>> = LinkedHashMap()

  // post-order walk from the exit point over predecessors of this graph, so predecessors are visited first
  val iterator = JBTreeTraverser<SqlInstruction> {
    // Each expanded node gets an empty state map, which also keeps it from being expanded twice;
    // predecessors owned by a graph with another source are not followed.
    states[it] = mutableMapOf()
    it.predecessors.filter { !states.containsKey(it) && it.ownerGraph.source == this.source }
  }
    .withRoot(exitPoint)
    .postOrderDfsTraversal().typedIterator()

  // Only edges from instructions known to reach the entry contribute states, so instructions with
  // no path from the entry keep empty maps.
  val hasProcessedPathToEntryPoint = mutableSetOf<SqlInstruction>(entryPoint)

  while (iterator.advance()) {
    ProgressManager.checkCanceled()

    val inst = iterator.current()
    // Present because the children function stored a map before the traverser yielded the node.
    val currentStates = states[inst]!!
    // The cursor this instruction touches, or null for other instructions and unresolved
    // references.
    val currentDef = (inst as? SqlCursorInstruction)?.reference?.resolve() as? SqlDefinition

    for (predecessor in inst.predecessors) {
      if (predecessor !in hasProcessedPathToEntryPoint) continue

      hasProcessedPathToEntryPoint.add(inst)
      updateStates(predecessor, currentDef, states, currentStates)
    }
  }

  return extractCursorInstructionsStates(states)
}

private fun extractCursorInstructionsStates(states: Map<SqlInstruction, Map<SqlDefinition, Set<CursorState>>>) =
  states.mapNotNull { (inst, value) ->
    if (inst !is SqlCursorInstruction) return@mapNotNull null
    val def = inst.reference?.resolve() as? SqlDefinition ?: return@mapNotNull null
    val cursorStates = value[def] ?: return@mapNotNull null
    inst to cursorStates
  }.toMap()

private fun updateStates(predecessor: SqlInstruction, currentDef: SqlDefinition?, states: MutableMap<SqlInstruction, MutableMap<SqlDefinition, MutableSet<CursorState>>>, currentStates: MutableMap<SqlDefinition, MutableSet<CursorState>>) {
  // When the predecessor has a map it is changed in place, so the default CLOSE below also becomes
  // part of the predecessor's own states.
  val prevStates = states[predecessor] ?: mutableMapOf()
  val (prevDef, updatedState) = getDefinitionAndState(predecessor)

  // A cursor not yet seen on the predecessor's side is assumed closed before its first use.
  if (currentDef != null && currentDef !in prevStates) {
    prevStates[currentDef] = mutableSetOf(CursorState.CLOSE)
  }

  // States of the cursor the predecessor changes are dropped and replaced by the state it sets, so
  // OPEN c turns {CLOSE} into {OPEN}, not {CLOSE, OPEN}.
  merge(currentStates, prevStates, prevDef)

  if (prevDef != null && updatedState != null) {
    currentStates.getOrPut(prevDef, ::LinkedHashSet) += updatedState
  }
}

private fun merge(to: MutableMap<SqlDefinition, MutableSet<CursorState>>, from: Map<SqlDefinition, Set<CursorState>>, avoid: SqlDefinition?) {
  for ((cursor, cursorStates) in from) {
    if (cursor == avoid) continue
    to.getOrPut(cursor, ::LinkedHashSet) += cursorStates
  }
}

/**
 * CLOSE closes the cursor, OPEN and FETCH leave it open, and an assignment whose value is not a
 * query makes the target UNKNOWN; anything else yields two nulls.
 */
private fun getDefinitionAndState(inst: SqlInstruction): Pair<SqlDefinition?, CursorState?> {
  var def: SqlDefinition? = null
  var state: CursorState? = null
  when {
    inst is SqlCursorInstruction -> {
      def = inst.reference?.resolve() as? SqlDefinition
      state = if (inst.op == SqlCursorInstruction.CursorOperation.CLOSE) CursorState.CLOSE else CursorState.OPEN
    }
    inst is SqlAssignmentInstruction && (inst.rValue?.source as? SqlPseudoValueSource.Psi)?.element !is SqlQueryExpression -> {
      def = inst.lValue as SqlDefinition
      state = CursorState.UNKNOWN
    }
  }
  return Pair(def, state)
}

/**
 * Collects the instructions leading into the exit or error point, looking back through jump
 * instructions to the non-jump instructions that reach them.
 */
fun SqlFlowGraph.findExitPoints(): Collection<SqlInstruction> {
  val candidates = ArrayDeque<SqlInstruction>()
  val result = ArrayList<SqlInstruction>()

  candidates.addAll(exitPoint.predecessors)
  candidates.addAll(errorPoint.predecessors)

  while (!candidates.isEmpty()) {
    val candidate = candidates.poll()
    if (candidate is SqlJumpInstruction) {
      candidate.predecessors.forEach(candidates::offer)
    }
    else {
      result.add(candidate)
    }
  }

  return result
}

/**
 * Yields this builder, then each parent in turn until one has no parent.
 */
fun SqlFlowGraphBuilder.parentBuilders(): Sequence<SqlFlowGraphBuilder> {
  return generateSequence(this) { it.parentBuilder }
}

/**
 * Same chain for graphs, starting with this graph itself.
 */
fun SqlFlowGraph.parentGraphs(): Sequence<SqlFlowGraph> = generateSequence(
  this) { it.parentGraph }
