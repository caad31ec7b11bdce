package com.intellij.lang.javascript.psi.controlflow.instruction;

import com.intellij.codeInsight.controlflow.ControlFlowBuilder;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import org.jetbrains.annotations.NotNull;

/** An assignment to an element of an array ("a[i] = x"): the assignment and the array's expression ("a"). */
public class JSIndexedModificationInstruction extends JSModificationInstruction {
  public JSIndexedModificationInstruction(@NotNull ControlFlowBuilder builder, @NotNull JSAssignmentExpression assignment, @NotNull JSExpression qualifier) {
    // For "a[i] = x", the assignment is the element and "a" is the expression; the index and value
    // are not kept here.
    super(builder, assignment, qualifier);
  }
}
