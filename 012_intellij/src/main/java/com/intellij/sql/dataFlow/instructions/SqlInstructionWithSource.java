package com.intellij.sql.dataFlow.instructions;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

/**
 * An instruction made for an element of the code (a statement, an expression).
 */
public interface SqlInstructionWithSource<T extends PsiElement> extends SqlInstruction {
  /**
   * The element the instruction was made for; for an assignment, the whole statement rather than
   * the variable.
   */
  @NotNull T getSource();
}
