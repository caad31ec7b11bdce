package com.intellij.lang.javascript.psi.controlflow.instruction;

import com.intellij.codeInsight.controlflow.ControlFlowBuilder;
import com.intellij.codeInsight.controlflow.Instruction;
import com.intellij.codeInsight.controlflow.impl.DetachedInstructionImpl;
import com.intellij.lang.javascript.psi.JSStatement;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

/**
 * Where a loop's iterations join: control comes here the regular way (the predecessors it has when it is added to the
 * flow) and by jumps back from the loop's body (continue, the body's end: the predecessors it gets later).
 */
public class JSLoopJunctionInstruction extends DetachedInstructionImpl {
  /**
   * This is an identity set, so instructions are compared by reference, not with equals.
   */
  private final Set<Instruction> myRegularPred = Collections.newSetFromMap(new IdentityHashMap<>());

  public JSLoopJunctionInstruction(@NotNull JSStatement loop) {
    super(loop);
  }

  /** Adds the junction to the flow and takes the predecessors it has then as the regular ones. */
  public void addNodeAndMarkRegularPred(@NotNull ControlFlowBuilder builder) {
    addNode(builder);
    // Call this right after adding the junction and before building the body, since predecessors
    // added later count as jumps. A second call would mark the jump predecessors as regular.
    myRegularPred.addAll(allPred());
  }

  /** The predecessors from before the loop. */
  @NotNull
  public Collection<Instruction> getRegularPred() {
    return predecessors(false);
  }

  /** The predecessors that jump back from the loop's body. */
  @NotNull
  public Collection<Instruction> getJumpPred() {
    return predecessors(true);
  }

  private Collection<Instruction> predecessors(boolean jumps) {
    List<Instruction> result = new ArrayList<>();
    // Each predecessor goes into exactly one list, in allPred's order. With predecessors {init,
    // continue, bodyEnd} and only init regular, the regular list is [init] and the jump list is
    // [continue, bodyEnd].
    for (Instruction pred : allPred()) if (myRegularPred.contains(pred) != jumps) result.add(pred);
    return result;
  }
}
