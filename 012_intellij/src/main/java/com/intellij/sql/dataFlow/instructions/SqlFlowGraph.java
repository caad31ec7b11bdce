package com.intellij.sql.dataFlow.instructions;

import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The flow graph of a routine (or of a subroutine in it): its instructions, where control
 * enters, where it leaves normally and where it leaves by an error.
 */
public interface SqlFlowGraph {
  /**
   * For graphs the builder makes: the entry first, then instructions in the order they were added,
   * then the exit and the error point.
   */
  @NotNull List<SqlInstruction> getInstructions();

  @NotNull SqlInstruction getEntryPoint();

  @NotNull SqlInstruction getExitPoint();

  /**
   * Reached from every instruction that raises an error; distinct from the normal exit.
   */
  @NotNull SqlInstruction getErrorPoint();

  /**
   * The element the graph is made for (the routine).
   */
  @NotNull PsiElement getSource();

  /**
   * The graph of the routine this one is a subroutine of, or null.
   */
  @Nullable SqlFlowGraph getParentGraph();
}
