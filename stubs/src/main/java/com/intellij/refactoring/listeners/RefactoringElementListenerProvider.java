// Stand-in for the host IDE's platform: gives a listener for an element a refactoring is about to change (refactoring.elementListenerProvider).
package com.intellij.refactoring.listeners;

import com.intellij.psi.PsiElement;

public interface RefactoringElementListenerProvider {
  RefactoringElementListener getListener(PsiElement element);
}
