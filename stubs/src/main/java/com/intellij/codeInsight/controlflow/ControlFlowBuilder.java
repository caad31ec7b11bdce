// Stand-in for the host IDE's platform: builds a control flow graph while a visitor walks a scope. Each new instruction
// follows the previous one (prevInstruction) unless the flow was cut off (flowAbrupted); a "pending" edge waits at an
// instruction until the flow reaches an instruction outside the edge's scope element (null: until the flow's exit).
package com.intellij.codeInsight.controlflow;

import com.intellij.codeInsight.controlflow.impl.DetachedInstructionImpl;
import com.intellij.codeInsight.controlflow.impl.InstructionImpl;
import com.intellij.codeInsight.controlflow.impl.TransparentInstructionImpl;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class ControlFlowBuilder {
  /** The instructions so far, in order; an instruction's num() is its index here. */
  public final List<Instruction> instructions = new ArrayList<>();
  /** The waiting edges: from the instruction, to the first instruction reached outside the scope element. */
  public final List<Pair<PsiElement, Instruction>> pending = new ArrayList<>();
  /** The instruction the next one follows; null where the flow was cut off (after return, break, throw). */
  public Instruction prevInstruction;

  /** Takes each pending edge (the list is emptied first, so the processor may add edges again). */
  @FunctionalInterface
  public interface PendingProcessor {
    void process(@Nullable PsiElement pendingScope, @NotNull Instruction instruction);
  }

  /** Builds the flow of the scope: its entry point, the instructions the visitor adds for the scope's children, the exit. */
  @NotNull
  public ControlFlow buildControlFlow(@NotNull PsiElementVisitor visitor, @NotNull PsiElement scope) {
    visitFor(visitor, scope);
    return getCompleteControlFlow();
  }

  public void visitFor(@NotNull PsiElementVisitor visitor, @NotNull PsiElement scope) {
    instructions.clear();
    pending.clear();
    prevInstruction = null;
    addEntryPointNode(scope);
    scope.acceptChildren(visitor);
    // The exit: every edge still waiting, whatever its scope, goes there.
    Instruction exit = new InstructionImpl(this, null);
    addNode(exit);
    for (Pair<PsiElement, Instruction> edge : pending) addEdge(edge.getSecond(), exit);
    pending.clear();
  }

  /** Adds the flow's first instruction, for the scope element. */
  protected void addEntryPointNode(PsiElement startElement) {
    startNode(startElement);
  }

  @NotNull
  public ControlFlow getCompleteControlFlow() {
    Instruction[] result = instructions.toArray(new Instruction[0]);
    return () -> result;
  }

  /** A new instruction for the element, following the previous one and taking the pending edges that wait for it. */
  @NotNull
  public Instruction startNode(@Nullable PsiElement element) {
    Instruction instruction = new InstructionImpl(this, element);
    addNodeAndCheckPending(instruction);
    return instruction;
  }

  @NotNull
  public TransparentInstruction startTransparentNode(@Nullable PsiElement element, @NotNull String markerName) {
    TransparentInstructionImpl instruction = new TransparentInstructionImpl(this, element, markerName);
    addNodeAndCheckPending(instruction);
    return instruction;
  }

  /** Adds the instruction after the previous one (with an edge from it, unless the flow was cut off) and makes it the previous one. */
  public void addNode(@NotNull Instruction instruction) {
    if (instruction instanceof DetachedInstructionImpl) ((DetachedInstructionImpl)instruction).addToInstructions(this);
    else if (instruction.num() >= instructions.size() || instructions.get(instruction.num()) != instruction) instructions.add(instruction);
    if (prevInstruction != null) addEdge(prevInstruction, instruction);
    prevInstruction = instruction;
  }

  public void addNodeAndCheckPending(@NotNull Instruction instruction) {
    addNode(instruction);
    checkPending(instruction);
  }

  public void addEdge(@Nullable Instruction from, @Nullable Instruction to) {
    if (from == null || to == null) return;
    if (!from.allSucc().contains(to)) from.allSucc().add(to);
    if (!to.allPred().contains(from)) to.allPred().add(from);
  }

  /** Makes an edge from the instruction wait until the flow reaches an instruction outside scopeWhenToAdd (null: the exit). */
  public void addPendingEdge(@Nullable PsiElement scopeWhenToAdd, @Nullable Instruction instruction) {
    if (instruction == null) return;
    for (Pair<PsiElement, Instruction> edge : pending) {
      if (edge.getFirst() == scopeWhenToAdd && edge.getSecond() == instruction) return;
    }
    pending.add(Pair.create(scopeWhenToAdd, instruction));
  }

  /** Connects the pending edges whose scope the instruction lies outside of to the instruction. */
  public void checkPending(@NotNull Instruction instruction) {
    PsiElement element = instruction.getElement();
    // Unlike the platform's builder, an instruction with no element returns here without taking
    // any pending edges. The platform connects every waiting edge to such an instruction.
    if (element == null) return;
    for (int i = pending.size() - 1; i >= 0; i--) {
      Pair<PsiElement, Instruction> edge = pending.get(i);
      PsiElement scope = edge.getFirst();
      if (scope != null && !PsiTreeUtil.isAncestor(scope, element, false)) {
        addEdge(edge.getSecond(), instruction);
        pending.remove(i);
      }
    }
  }

  /** Cuts the flow off: the next instruction gets no edge from the previous one. */
  public void flowAbrupted() {
    prevInstruction = null;
  }

  public void processPending(@NotNull PendingProcessor processor) {
    List<Pair<PsiElement, Instruction>> edges = new ArrayList<>(pending);
    pending.clear();
    for (Pair<PsiElement, Instruction> edge : edges) processor.process(edge.getFirst(), edge.getSecond());
  }

  /** The edges waiting for the flow to leave element wait instead to leave newParentScope (null: until the exit). */
  public void updatePendingElementScope(@NotNull PsiElement element, @Nullable PsiElement newParentScope) {
    for (int i = 0; i < pending.size(); i++) {
      Pair<PsiElement, Instruction> edge = pending.get(i);
      if (edge.getFirst() == element) pending.set(i, Pair.create(newParentScope, edge.getSecond()));
    }
  }
}
