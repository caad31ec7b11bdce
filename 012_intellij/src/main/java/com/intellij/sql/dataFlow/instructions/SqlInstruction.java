package com.intellij.sql.dataFlow.instructions;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * A node of a flow graph: what may run before it and after it.
 */
public interface SqlInstruction {
  /**
   * Includes the edges of jumps and labels, not just fall-through.
   */
  @NotNull Collection<SqlInstruction> getPredecessors();

  @NotNull Collection<SqlInstruction> getSuccessors();

  /**
   * The graph the instruction is a node of.
   */
  @NotNull SqlFlowGraph getOwnerGraph();

  /**
   * Calls the visitor method for the instruction's own kind.
   */
  void accept(@NotNull SqlInstructionVisitor visitor);
}
