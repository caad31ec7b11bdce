package com.intellij.lang.javascript.psi.controlflow.instruction;

import com.intellij.codeInsight.controlflow.Instruction;

/** An instruction that a constant condition can make unreachable (the false branch of "if (true)", ...). */
public interface JSInstructionWithReachability extends Instruction {
  /**
   * Returns false when a constant condition rules this instruction out.
   */
  boolean isReachable();
}
