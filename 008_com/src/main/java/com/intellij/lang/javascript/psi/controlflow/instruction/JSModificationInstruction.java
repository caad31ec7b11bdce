package com.intellij.lang.javascript.psi.controlflow.instruction;

import com.intellij.codeInsight.controlflow.ControlFlowBuilder;
import com.intellij.codeInsight.controlflow.impl.InstructionImpl;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

/** A change of an array in place (a push, an element assignment): the element that changes it and the expression naming the array. */
public abstract class JSModificationInstruction extends InstructionImpl {
  @NotNull private final JSExpression myExpression;

  protected JSModificationInstruction(@NotNull ControlFlowBuilder builder, @NotNull PsiElement element, @NotNull JSExpression expression) {
    super(builder, element);
    // The element is what changes the array; the expression is the array's expression, or for a
    // push the method expression ("a.push").
    myExpression = expression;
  }

  @NotNull
  public JSExpression getExpression() {
    return myExpression;
  }
}
