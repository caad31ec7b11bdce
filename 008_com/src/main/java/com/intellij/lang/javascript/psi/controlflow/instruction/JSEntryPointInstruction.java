package com.intellij.lang.javascript.psi.controlflow.instruction;

import com.intellij.codeInsight.controlflow.ControlFlowBuilder;
import com.intellij.codeInsight.controlflow.impl.InstructionImpl;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The first instruction of a scope's flow (a function, a file, a module); the scope it enters. */
public class JSEntryPointInstruction extends InstructionImpl {
  @NotNull private final JSElement myScope;

  public JSEntryPointInstruction(@NotNull ControlFlowBuilder builder, @Nullable PsiElement element, @NotNull JSElement scope) {
    // The element may be null; the scope is kept separately so the entry still names what it
    // enters.
    super(builder, element);
    myScope = scope;
  }

  @NotNull
  public JSElement getScope() {
    return myScope;
  }
}
