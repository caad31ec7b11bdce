package com.intellij.lang.javascript.psi.controlflow.instruction;

import com.intellij.codeInsight.controlflow.impl.DetachedInstructionImpl;
import com.intellij.lang.javascript.psi.JSTryStatement;
import org.jetbrains.annotations.NotNull;

/** The entry of a try statement's finally block: reached from the end of the try and catch blocks and from the jumps out of them. */
public class JSFinallyEntryInstruction extends DetachedInstructionImpl {
  public JSFinallyEntryInstruction(@NotNull JSTryStatement tryStatement) {
    // The element is the try statement, not its finally block; the end instruction holds the
    // block.
    super(tryStatement);
  }
}
