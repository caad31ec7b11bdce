// Stand-in for the host IDE's platform: an instruction that only joins edges (the end of a loop, of a switch, ...) and
// stands for no evaluation of its element.
package com.intellij.codeInsight.controlflow;

import org.jetbrains.annotations.NotNull;

public interface TransparentInstruction extends Instruction {
  /** What the instruction marks ("for-out", "try-end", ...). */
  @NotNull
  String getMarkerName();
}
