package com.intellij.sql.dataFlow.instructions;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A variable given a value (SET v = ..., SELECT ... INTO v, v := ...).
 */
public interface SqlAssignmentInstruction extends SqlInstructionWithSource<PsiElement> {
  /**
   * What is assigned: the variable's definition (what its reference resolves to), or the
   * reference when it does not resolve.
   */
  @NotNull PsiElement getLValue();

  /**
   * May be null; the builder stores whatever value it is given.
   */
  @Nullable SqlPseudoValue getRValue();
}
