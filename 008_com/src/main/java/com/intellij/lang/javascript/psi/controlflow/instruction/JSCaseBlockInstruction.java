package com.intellij.lang.javascript.psi.controlflow.instruction;

import com.intellij.codeInsight.controlflow.impl.DetachedInstructionImpl;
import com.intellij.lang.javascript.psi.JSSwitchStatement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The start of the statements of a switch's case clause, by its index among the clauses; index -1 (with the switch
 * statement as the element) stands for "no case matched".
 */
public class JSCaseBlockInstruction extends DetachedInstructionImpl {
  private final int myIndex;

  public JSCaseBlockInstruction(@NotNull PsiElement caseClauseOrSwitch, int index) {
    super(caseClauseOrSwitch);
    myIndex = index;
  }

  public int getIndex() {
    return myIndex;
  }

  /** The block this one belongs to: itself. */
  @NotNull
  public JSCaseBlockInstruction getStartBlock() {
    // The end instruction overrides this to return its start.
    return this;
  }

  @Nullable
  public JSSwitchStatement getSwitchStatement() {
    // Passing false counts the element itself, so the index -1 block, whose element is the switch,
    // finds that switch. The result is null outside any switch.
    return PsiTreeUtil.getParentOfType(getElement(), JSSwitchStatement.class, false);
  }
}
