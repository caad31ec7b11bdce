package com.intellij.sql.dataFlow.instructions;

import com.intellij.sql.com.intellij.sql.dataFlow.instructions.SqlCursorInstruction;

import org.jetbrains.annotations.NotNull;

/**
 * Visits the instructions of a flow graph by kind; each kind falls back to the plain instruction.
 */
public class SqlInstructionVisitor {
  /**
   * Does nothing; override it to handle every kind whose own method is not overridden.
   */
  public void visitInstruction(@NotNull SqlInstruction instruction) {
  }

  public void visitJumpInstruction(@NotNull SqlJumpInstruction instruction) {
    // Each kind falls back here; an override that does not call super stops that fallback.
    visitInstruction(instruction);
  }

  public void visitAssignmentInstruction(@NotNull SqlAssignmentInstruction instruction) {
    visitInstruction(instruction);
  }

  public void visitCursorInstruction(@NotNull SqlCursorInstruction instruction) {
    visitInstruction(instruction);
  }

  public void visitSubroutineDefinitionInstruction(@NotNull SqlSubroutineDefinitionInstruction instruction) {
    visitInstruction(instruction);
  }
}
