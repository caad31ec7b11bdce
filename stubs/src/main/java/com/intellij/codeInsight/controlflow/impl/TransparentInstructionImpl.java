// Stand-in for the host IDE's platform: an instruction that only joins edges, named by what it marks.
package com.intellij.codeInsight.controlflow.impl;

import com.intellij.codeInsight.controlflow.ControlFlowBuilder;
import com.intellij.codeInsight.controlflow.TransparentInstruction;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TransparentInstructionImpl extends InstructionImpl implements TransparentInstruction {
  @NotNull private final String myMarkerName;

  public TransparentInstructionImpl(@NotNull ControlFlowBuilder builder, @Nullable PsiElement element, @NotNull String markerName) {
    super(builder, element);
    myMarkerName = markerName;
  }

  @NotNull
  @Override
  public String getMarkerName() {
    return myMarkerName;
  }

  @NotNull
  @Override
  public String toString() {
    return super.toString() + " " + myMarkerName;
  }
}
