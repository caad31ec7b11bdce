// Stand-in for the host IDE's platform: a problem found in a file: where it is and what it is.
package com.intellij.codeInspection;

import com.intellij.psi.PsiElement;

public interface ProblemDescriptor {
  PsiElement getPsiElement();
}
