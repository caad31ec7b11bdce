package com.intellij.lang.javascript.psi.controlflow.instruction;

import com.intellij.codeInsight.controlflow.impl.DetachedInstructionImpl;
import com.intellij.lang.javascript.psi.JSExpression;
import org.jetbrains.annotations.NotNull;

/**
 * The point where a condition is known to be true (value true) or false: type guards narrow by the condition there.
 * A condition that is always true or always false makes the other one unreachable.
 */
public class JSConditionInstruction extends DetachedInstructionImpl implements JSInstructionWithReachability {
  public enum ConditionState {
    CONDITION_ALWAYS_TRUE, CONDITION_ALWAYS_FALSE, UNKNOWN;

    /** The state of a condition whose value is known. */
    public static ConditionState toCondition(boolean value) {
      // This yields only the two known states, never UNKNOWN.
      return value ? CONDITION_ALWAYS_TRUE : CONDITION_ALWAYS_FALSE;
    }
  }

  private final boolean myValue;
  @NotNull private final ConditionState myConditionState;

  public JSConditionInstruction(@NotNull JSExpression condition, boolean value, @NotNull ConditionState conditionState) {
    super(condition);
    myValue = value;
    myConditionState = conditionState;
  }

  /** Whether the condition holds here. */
  public boolean getValue() {
    return myValue;
  }

  @NotNull
  public ConditionState getConditionState() {
    return myConditionState;
  }

  @Override
  public boolean isReachable() {
    return isReachable(myValue, myConditionState);
  }

  /**
   * JSBranchInstruction shares this so that branches and conditions decide reachability the same
   * way.
   */
  static boolean isReachable(boolean value, @NotNull ConditionState state) {
    // For "if (true)", the false side (ALWAYS_TRUE, value false) is unreachable. UNKNOWN keeps
    // both sides reachable.
    return value ? state != ConditionState.CONDITION_ALWAYS_FALSE : state != ConditionState.CONDITION_ALWAYS_TRUE;
  }

  @NotNull
  @Override
  public String toString() {
    return super.toString() + " " + myValue;
  }
}
