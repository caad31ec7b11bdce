package com.intellij.lang.javascript.psi.controlflow.instruction;

import com.intellij.codeInsight.controlflow.impl.DetachedInstructionImpl;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

/**
 * The start of one branch of a statement or expression that branches on a condition (the then or else part of an
 * if or "?:", the body or exit of a loop, the right side of "&&"/"||"): value tells which one.
 */
public class JSBranchInstruction extends DetachedInstructionImpl implements JSInstructionWithReachability {
  /**
   * These are the constructs whose branches the flow marks.
   */
  public enum BranchOwner { IF, CONDITIONAL_EXPRESSION, LOGICAL_EXPRESSION, FOR, WHILE }

  @NotNull private final BranchOwner myBranchOwner;
  private final boolean myValue;
  @NotNull private final JSConditionInstruction.ConditionState myConditionState;

  public JSBranchInstruction(@NotNull PsiElement owner, @NotNull BranchOwner branchOwner, boolean value,
                             @NotNull JSConditionInstruction.ConditionState conditionState) {
    super(owner);
    myBranchOwner = branchOwner;
    myValue = value;
    myConditionState = conditionState;
  }

  @NotNull
  public BranchOwner getBranchOwner() {
    return myBranchOwner;
  }

  /** Whether this is the branch taken when the condition is true. */
  public boolean getValue() {
    return myValue;
  }

  @Override
  public boolean isReachable() {
    // Both branches are reachable under UNKNOWN. The true branch of an always-false condition is
    // unreachable, and so is the false branch of an always-true one.
    return JSConditionInstruction.isReachable(myValue, myConditionState);
  }

  @NotNull
  @Override
  public String toString() {
    // Shows the construct and which branch this is, for example "... IF false".
    return super.toString() + " " + myBranchOwner + " " + myValue;
  }
}
