// Stand-in for the host IDE's platform: a way of moving elements (refactoring.moveHandler) that Refactor | Move asks in turn.
package com.intellij.refactoring.move;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;

public abstract class MoveHandlerDelegate {
  public boolean canMove(PsiElement[] elements, PsiElement targetContainer) {
    return false;
  }

  public void doMove(Project project, PsiElement[] elements, PsiElement targetContainer, MoveCallback callback) {
  }

  /** Moves the element at the caret where this delegate takes it: true when it did (or asked how). */
  public boolean tryToMove(PsiElement element, Project project, DataContext dataContext, PsiReference reference, Editor editor) {
    return false;
  }
}
