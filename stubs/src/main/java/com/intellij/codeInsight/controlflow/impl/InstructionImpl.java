// Stand-in for the host IDE's platform: an instruction numbered in the order the builder made it.
package com.intellij.codeInsight.controlflow.impl;

import com.intellij.codeInsight.controlflow.ControlFlowBuilder;
import com.intellij.codeInsight.controlflow.Instruction;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class InstructionImpl implements Instruction {
  @Nullable protected final PsiElement myElement;
  private final List<Instruction> mySucc = new ArrayList<>();
  private final List<Instruction> myPred = new ArrayList<>();
  protected int myNumber;

  /** A numbered instruction of the builder's flow (it joins the flow when the builder adds it). */
  public InstructionImpl(@NotNull ControlFlowBuilder builder, @Nullable PsiElement element) {
    this(element, builder.instructions.size());
  }

  protected InstructionImpl(@Nullable PsiElement element, int number) {
    myElement = element;
    myNumber = number;
  }

  @Nullable
  @Override
  public PsiElement getElement() {
    return myElement;
  }

  @NotNull
  @Override
  public Collection<Instruction> allSucc() {
    return mySucc;
  }

  @NotNull
  @Override
  public Collection<Instruction> allPred() {
    return myPred;
  }

  @Override
  public int num() {
    return myNumber;
  }

  @NotNull
  @Override
  public String toString() {
    return myNumber + "(" + (myElement == null ? "" : myElement.getText()) + ")";
  }
}
