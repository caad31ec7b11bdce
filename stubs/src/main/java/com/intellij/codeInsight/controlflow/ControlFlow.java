// Stand-in for the host IDE's platform: a control flow graph, its instructions by index.
package com.intellij.codeInsight.controlflow;

import org.jetbrains.annotations.NotNull;

public interface ControlFlow {
  @NotNull
  Instruction[] getInstructions();
}
