package com.intellij.lang.javascript.psi.controlflow.instruction;

import com.intellij.codeInsight.controlflow.impl.DetachedInstructionImpl;
import com.intellij.lang.javascript.psi.JSCatchBlock;
import org.jetbrains.annotations.NotNull;

/** The entry of a catch block: reached from anywhere in the try block's body. */
public class JSCatchEntryInstruction extends DetachedInstructionImpl {
  public JSCatchEntryInstruction(@NotNull JSCatchBlock catchBlock) {
    // It is made without a builder, so it joins a flow only when it is added to one.
    super(catchBlock);
  }
}
