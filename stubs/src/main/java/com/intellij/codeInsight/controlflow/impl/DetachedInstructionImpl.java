// Stand-in for the host IDE's platform: an instruction made before its place in the flow is known (a branch target);
// it gets its number when the builder adds it.
package com.intellij.codeInsight.controlflow.impl;

import com.intellij.codeInsight.controlflow.ControlFlowBuilder;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DetachedInstructionImpl extends InstructionImpl {
  public DetachedInstructionImpl(@Nullable PsiElement element) {
    super(element, -1);
  }

  /** Adds the instruction to the flow as the builder adds a new node: after the previous one, taking the pending edges that wait for it. */
  public final void addNode(@NotNull ControlFlowBuilder builder) {
    builder.addNodeAndCheckPending(this);
  }

  /** Adds the instruction after the previous one without connecting pending edges to it. */
  public final void addTransparentNode(@NotNull ControlFlowBuilder builder) {
    builder.addNode(this);
  }

  /** Numbers the instruction and puts it in the builder's list (once). */
  public final void addToInstructions(@NotNull ControlFlowBuilder builder) {
    if (builder.instructions.contains(this)) return;
    myNumber = builder.instructions.size();
    builder.instructions.add(this);
  }
}
