// Stand-in for the host IDE's platform: base of the inspections that check one file: the visitor the host hands each element of the
// file to, and the name the inspection is known by (in suppression comments, the settings and the problems' reports).
package com.intellij.codeInspection;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

public abstract class LocalInspectionTool {
  /** The visitor that reports the problems it finds into the holder; none by default. */
  public PsiElementVisitor buildVisitor(ProblemsHolder holder, boolean isOnTheFly) {
    return new PsiElementVisitor() {
      @Override
      public void visitElement(PsiElement element) { }
    };
  }

  /** The visitor for one run over a file (the session); the one above unless the inspection needs the session. */
  public PsiElementVisitor buildVisitor(ProblemsHolder holder, boolean isOnTheFly, LocalInspectionToolSession session) {
    return buildVisitor(holder, isOnTheFly);
  }

  /** The class's name without "Inspection" at its end, unless the inspection says otherwise. */
  public String getShortName() {
    String name = getClass().getSimpleName();
    return name.endsWith("Inspection") ? name.substring(0, name.length() - "Inspection".length()) : name;
  }
}
