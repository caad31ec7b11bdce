package com.intellij.lang.javascript.psi.controlflow.instruction;

import com.intellij.codeInsight.controlflow.impl.DetachedInstructionImpl;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

/** The end of a finally block, from where control goes on to where it was going when the finally block was entered. */
public class JSFinallyEndInstruction extends DetachedInstructionImpl {
  public JSFinallyEndInstruction(@NotNull PsiElement finallyBlock) {
    // The element is the finally block, while the entry's element is the whole try statement.
    super(finallyBlock);
  }
}
