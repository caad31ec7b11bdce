package com.intellij.lang.javascript.psi.controlflow;

import com.intellij.codeInsight.controlflow.ControlFlow;
import com.intellij.codeInsight.controlflow.Instruction;
import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExecutionScope;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.util.containers.ContainerUtil;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayDeque;
import java.util.BitSet;
import java.util.Deque;
import java.util.Map;

/**
 * Per project: the control flow graphs of the execution scopes (files, functions), each built once per state of its file,
 * with the instructions that cannot be reached.
 */
public final class JSControlFlowService {
  /**
   * Weak keys let a closed project's entry be collected; the concurrent map gives every caller the
   * same service for a project.
   */
  private static final Map<Project, JSControlFlowService> ourServices = ContainerUtil.createConcurrentWeakMap();

  private JSControlFlowService() {
  }

  @NotNull
  public static JSControlFlowService getService(@NotNull Project project) {
    return ourServices.computeIfAbsent(project, p -> new JSControlFlowService());
  }

  /**
   * Whether the element has a control flow of its own (a file, a function, a class's static block).
   */
  public static boolean isControlFlowScope(@NotNull PsiElement element) {
    return element instanceof JSExecutionScope;
  }

  @NotNull
  public JSControlFlow getControlFlow(@NotNull JSElement scope) {
    // The flow is cached on the scope and dropped whenever its containing file changes. It is
    // built by the handlers of the scope's dialect.
    return CachedValuesManager.getCachedValue(scope, () -> CachedValueProvider.Result.create(
      new JSControlFlow(JSDialectSpecificHandlersFactory.forElement(scope).getControlFlow(scope)), scope.getContainingFile()));
  }

  /**
   * A control flow graph with the reachability of its instructions from the first one.
   */
  public static final class JSControlFlow implements ControlFlow {
    @NotNull private final ControlFlow myControlFlow;
    @NotNull private final BitSet myReachable = new BitSet();

    JSControlFlow(@NotNull ControlFlow controlFlow) {
      myControlFlow = controlFlow;
      Instruction[] instructions = controlFlow.getInstructions();
      // With no instructions, no bit is set.
      if (instructions.length == 0) return;
      Deque<Instruction> queue = new ArrayDeque<>();
      queue.add(instructions[0]);
      // An instruction is marked when it is queued, so it enters the queue only once. For example,
      // with edges 0→1 and 0→2 and nothing leading to 3, bits 0, 1 and 2 are set and 3 stays
      // unreachable.
      myReachable.set(instructions[0].num());
      while (!queue.isEmpty()) {
        for (Instruction next : queue.poll().allSucc()) {
          if (!myReachable.get(next.num())) {
            myReachable.set(next.num());
            queue.add(next);
          }
        }
      }
    }

    @NotNull
    @Override
    public Instruction[] getInstructions() {
      return myControlFlow.getInstructions();
    }

    /**
     * Whether control never reaches the instruction from the start of the scope.
     */
    public boolean isCFUnreachable(@NotNull Instruction instruction) {
      // An instruction's num() is its bit; a clear bit means no path from the first instruction.
      return !myReachable.get(instruction.num());
    }
  }
}
