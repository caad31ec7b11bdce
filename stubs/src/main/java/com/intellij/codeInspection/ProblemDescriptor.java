// Stand-in for the host IDE's platform: a problem found in a file: where it is, what it is and the fixes offered for it.
package com.intellij.codeInspection;

import com.intellij.psi.PsiElement;

public interface ProblemDescriptor {
  PsiElement getPsiElement();

  /** The element the problem starts at. */
  default PsiElement getStartElement() { return getPsiElement(); }

  String getDescriptionTemplate();

  LocalQuickFix[] getFixes();
}
