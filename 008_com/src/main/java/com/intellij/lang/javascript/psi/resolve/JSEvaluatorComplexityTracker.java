package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.util.JSUtils;

import java.util.function.Supplier;

public class JSEvaluatorComplexityTracker {
  private static final int MAX_BRANCH_COMPLEXITY = JSUtils.getSystemPropertySafely("idea.javascript.max.evaluation.branch.complexity", 4);
  private static final int ACCUMULATED_COMPLEXITY_MULTIPLIER = 3;

  private int currentBranchComplexity = 0;
  private boolean isAccumulating = false;
  private int accumulatedComplexity = 0;

  /**
   * Runs and tracks complex task for its complexity. If complexity is limited by static settings, the task should NOT be run immediately
   */
  public boolean runComplexTask(Supplier<Boolean> runner) {
    // Nesting limit: with the default MAX_BRANCH_COMPLEXITY of 4, a fifth nested task is refused
    // and false is returned without running it.
    if (currentBranchComplexity >= MAX_BRANCH_COMPLEXITY) {
      return false;
    }
    // While accumulating, the cap is MAX_BRANCH_COMPLEXITY * 3, 12 by default; accumulated
    // complexity only grows, so sibling tasks count too, not only nesting depth.
    if (isAccumulating && accumulatedComplexity >= MAX_BRANCH_COMPLEXITY * ACCUMULATED_COMPLEXITY_MULTIPLIER) {
      return false;
    }
    try {
      currentBranchComplexity++;
      if (isAccumulating) {
        accumulatedComplexity++;
      }
      return runner.get();
    }
    finally {
      // Only the branch depth is unwound; accumulatedComplexity stays raised until the outermost
      // accumulateComplexity ends.
      currentBranchComplexity--;
    }
  }

  /**
   * If accumulation is started, complexity tasks contribute for accumulated complexity, which also limits runComplexTask.
   */
  public void accumulateComplexity(Runnable accumulator) {
    final boolean wasAccumulating = isAccumulating;
    try {
      isAccumulating = true;
      if (!wasAccumulating) {
        // Only the outermost call seeds the counter, charging the current depth at the multiplier
        // rate: depth 2 starts it at 6 of the default 12.
        accumulatedComplexity = currentBranchComplexity * ACCUMULATED_COMPLEXITY_MULTIPLIER;
      }
      // The accumulator itself counts as one task, so it may be skipped entirely if either limit
      // is already reached.
      runComplexTask(() -> {
        accumulator.run();
        return true;
      });
    }
    finally {
      // Nested calls leave the state alone so the outermost call keeps counting and is the only
      // one to clear it.
      if (!wasAccumulating) {
        accumulatedComplexity = 0;
        isAccumulating = false;
      }
    }
  }

  /**
   * Reset all complexity states and run the complex tasks.
   * Use this in the cases where the complexity of the internal calls should not alter the complexity leading to them.
   */
  public void resetComplexity(Runnable runner) {
    final boolean wasAccumulating = isAccumulating;
    final int prevBranchComplexity = currentBranchComplexity;
    final int prevTotalComplexity = accumulatedComplexity;
    try {
      // Everything is zeroed so the inner work starts with the full budget, and the finally
      // restores the outer counters whether the runner returns or throws.
      isAccumulating = false;
      currentBranchComplexity = 0;
      accumulatedComplexity = 0;
      runner.run();
    }
    finally {
      isAccumulating = wasAccumulating;
      currentBranchComplexity = prevBranchComplexity;
      accumulatedComplexity = prevTotalComplexity;
    }
  }
}
