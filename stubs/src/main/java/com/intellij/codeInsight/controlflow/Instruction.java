// Stand-in for the host IDE's platform: a node of a control flow graph: the element it stands for and its edges.
package com.intellij.codeInsight.controlflow;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;

public interface Instruction {
  /** The element this instruction stands for; null for the flow's exit. */
  @Nullable
  PsiElement getElement();

  /** The instructions control goes to next. */
  @NotNull
  Collection<Instruction> allSucc();

  /** The instructions control comes from. */
  @NotNull
  Collection<Instruction> allPred();

  /** The instruction's index in its flow. */
  int num();
}
