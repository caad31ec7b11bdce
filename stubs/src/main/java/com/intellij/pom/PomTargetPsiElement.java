// Stand-in for the host IDE's platform: an element standing for a target that is no element.
package com.intellij.pom;

import com.intellij.psi.PsiElement;

public interface PomTargetPsiElement extends PsiElement {
  PomTarget getTarget();
}
