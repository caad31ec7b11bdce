package com.intellij.sql.dataFlow.instructions;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

/**
 * A routine defined inside another one: its own graph is reached only through this instruction.
 */
public interface SqlSubroutineDefinitionInstruction extends SqlInstructionWithSource<PsiElement> {
  /**
   * A separate graph: none of its instructions are successors of this one.
   */
  @NotNull SqlFlowGraph getFlowGraph();
}
