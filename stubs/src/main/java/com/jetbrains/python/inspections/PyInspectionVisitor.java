// Stand-in for the IDE's Python plug-in: base of the visitors of Python inspections: it reports into the holder and evaluates
// types for the session's file.
package com.jetbrains.python.inspections;

import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;
import com.jetbrains.python.psi.PyElementVisitor;
import com.jetbrains.python.psi.types.TypeEvalContext;

public abstract class PyInspectionVisitor extends PyElementVisitor {
  private final ProblemsHolder myHolder;
  protected final TypeEvalContext myTypeEvalContext;

  protected PyInspectionVisitor(ProblemsHolder holder, LocalInspectionToolSession session) {
    myHolder = holder;
    myTypeEvalContext = TypeEvalContext.codeAnalysis(session.getFile().getProject(), session.getFile());
  }

  protected final void registerProblem(PsiElement element, String message, LocalQuickFix... quickFixes) {
    if (myHolder != null && element != null && element.getTextLength() > 0) myHolder.registerProblem(element, message, quickFixes);
  }
}
