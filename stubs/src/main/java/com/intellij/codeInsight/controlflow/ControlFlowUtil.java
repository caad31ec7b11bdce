// Stand-in for the host IDE's platform: helpers over control flow graphs.
package com.intellij.codeInsight.controlflow;

import com.intellij.psi.PsiElement;

public final class ControlFlowUtil {
  private ControlFlowUtil() { }

  /** The index of the first instruction standing for the element; -1 when none does. */
  public static int findInstructionNumberByElement(Instruction[] flow, PsiElement element) {
    for (int i = 0; i < flow.length; i++) {
      if (element == flow[i].getElement()) return i;
    }
    return -1;
  }
}
