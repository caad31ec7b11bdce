// Stand-in for the IDE's Python plug-in: removes the argument (or parameter) the problem is on, with its comma.
package com.jetbrains.python.inspections.quickfix;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.jetbrains.python.PyTokenTypes;

public class PyRemoveArgumentQuickFix implements LocalQuickFix {
  @Override
  public String getFamilyName() { return "Remove argument"; }

  @Override
  public void applyFix(Project project, ProblemDescriptor descriptor) {
    PsiElement element = descriptor.getPsiElement();
    if (element == null) return;
    PsiElement comma = neighbour(element, false);
    if (comma == null) comma = neighbour(element, true);
    if (comma != null) {
      PsiElement space = comma.getNextSibling() instanceof PsiWhiteSpace ? comma.getNextSibling() : null;
      comma.delete();
      if (space != null && space.isValid()) space.delete();
    }
    element.delete();
  }

  /** The comma before (or after) the element, past white space, or null. */
  private static PsiElement neighbour(PsiElement element, boolean after) {
    PsiElement e = after ? element.getNextSibling() : element.getPrevSibling();
    while (e instanceof PsiWhiteSpace) e = after ? e.getNextSibling() : e.getPrevSibling();
    return e != null && e.getNode().getElementType() == PyTokenTypes.COMMA ? e : null;
  }
}
