package com.intellij.lang.javascript.psi.controlflow.instruction;

import com.intellij.codeInsight.controlflow.ControlFlowBuilder;
import com.intellij.codeInsight.controlflow.impl.InstructionImpl;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

/** Closes an element whose inside has a flow of its own (a class's body): the flow of the enclosing scope goes on after it. */
public class JSCloseInstruction extends InstructionImpl {
  public JSCloseInstruction(@NotNull ControlFlowBuilder builder, @NotNull PsiElement element) {
    // The element is the one closed, for example the class whose body's flow ends here.
    super(builder, element);
  }
}
