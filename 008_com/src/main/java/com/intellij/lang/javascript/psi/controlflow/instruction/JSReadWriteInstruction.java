/*
 * Records one read or write access for the control-flow graph: the PSI element goes to
 * InstructionImpl, while the access kind, the referenced name (which may be null) and whether the
 * access is a call are fixed once the instruction is constructed.
 */
package com.intellij.lang.javascript.psi.controlflow.instruction;

import com.intellij.codeInsight.controlflow.ControlFlowBuilder;
import com.intellij.codeInsight.controlflow.impl.InstructionImpl;
import com.intellij.codeInsight.highlighting.ReadWriteAccessDetector;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSReadWriteInstruction extends InstructionImpl {

  @Nullable
  private final String myName;
  private final ReadWriteAccessDetector.Access myAccess;
  private final boolean myCall;

  public JSReadWriteInstruction(@NotNull ControlFlowBuilder builder, @Nullable PsiElement element, @NotNull ReadWriteAccessDetector.Access access, @Nullable String refName, boolean isCall) {
    super(builder, element);
    myAccess = access;
    myName = refName;
    myCall = isCall;
  }
  
  @NotNull
  public ReadWriteAccessDetector.Access getAccess() {
    return myAccess;
  }

  @NotNull
  @Override
  public String toString() {     
    // Appends the access, the name and the call flag to the base text, so access Write, name x and
    // call true give the base text followed by " Write(x, call)"; a null name prints as null.
    return super.toString() + ' ' + myAccess +'(' + myName + (myCall ? ", call" : "") + ')';
  }

  public boolean isCall() {
    return myCall;
  }
}
