// Stand-in for the host IDE's platform: collects the problems an inspection's visitor reports in a file.
package com.intellij.codeInspection;

import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.List;

public class ProblemsHolder {
  private final List<ProblemDescriptor> myProblems = new ArrayList<>();

  public void registerProblem(PsiElement element, String descriptionTemplate, LocalQuickFix... fixes) {
    myProblems.add(new ProblemDescriptorBase(element, descriptionTemplate, fixes));
  }

  public List<ProblemDescriptor> getResults() { return myProblems; }
}
