package com.intellij.lang.javascript.psi.controlflow.instruction;

import com.intellij.codeInsight.controlflow.ControlFlowBuilder;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import org.jetbrains.annotations.NotNull;

/** A call that adds to an array in place ("a.push(x)", "a.unshift(x)"): the call and its method expression ("a.push"). */
public class JSArrayModificationInstruction extends JSModificationInstruction {
  public JSArrayModificationInstruction(@NotNull ControlFlowBuilder builder, @NotNull JSCallExpression call, @NotNull JSExpression methodExpression) {
    // For "a.push(x)", the call is the element and "a.push" is the expression.
    super(builder, call, methodExpression);
  }
}
