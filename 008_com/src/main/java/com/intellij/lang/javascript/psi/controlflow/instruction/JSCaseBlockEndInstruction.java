package com.intellij.lang.javascript.psi.controlflow.instruction;

import com.intellij.codeInsight.controlflow.ControlFlowBuilder;
import org.jetbrains.annotations.NotNull;

/** The end of a case clause's statements that falls through into the next clause's block. */
public class JSCaseBlockEndInstruction extends JSCaseBlockInstruction {
  @NotNull private final JSCaseBlockInstruction myStartBlock;

  /** The end of startBlock's statements, to be added to the builder's flow. */
  public JSCaseBlockEndInstruction(@NotNull ControlFlowBuilder builder, @NotNull JSCaseBlockInstruction startBlock) {
    // It shares the start block's element and index, so getIndex and getSwitchStatement answer as
    // the start does.
    super(startBlock.getElement(), startBlock.getIndex());
    myStartBlock = startBlock;
  }

  @NotNull
  @Override
  public JSCaseBlockInstruction getStartBlock() {
    // This leads back to the clause's start rather than to this end.
    return myStartBlock;
  }
}
