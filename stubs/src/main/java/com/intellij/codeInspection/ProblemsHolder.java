// Stand-in for the host IDE's platform: collects the problems an inspection's visitor reports in a file.
package com.intellij.codeInspection;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.List;

public class ProblemsHolder {
  private final List<ProblemDescriptor> myProblems = new ArrayList<>();
  private final InspectionManager myManager;
  private final PsiFile myFile;
  private final boolean myOnTheFly;

  public ProblemsHolder() { this(null, null, true); }

  /** The holder of one inspection's run over the file (on the fly: while the editor shows it). */
  public ProblemsHolder(InspectionManager manager, PsiFile file, boolean onTheFly) {
    myManager = manager;
    myFile = file;
    myOnTheFly = onTheFly;
  }

  public void registerProblem(PsiElement element, String descriptionTemplate, LocalQuickFix... fixes) {
    myProblems.add(new ProblemDescriptorBase(element, descriptionTemplate, fixes));
  }

  public void registerProblem(PsiElement element, String descriptionTemplate, ProblemHighlightType highlightType, LocalQuickFix... fixes) {
    myProblems.add(new ProblemDescriptorBase(element, descriptionTemplate, fixes,
                                             highlightType == null ? ProblemHighlightType.GENERIC_ERROR_OR_WARNING : highlightType));
  }

  /** A problem on a part of the element (the range is relative to the element). */
  public void registerProblem(PsiElement element, String descriptionTemplate, ProblemHighlightType highlightType, TextRange rangeInElement,
                              LocalQuickFix... fixes) {
    myProblems.add(new ProblemDescriptorBase(element, descriptionTemplate, fixes,
                                             highlightType == null ? ProblemHighlightType.GENERIC_ERROR_OR_WARNING : highlightType,
                                             rangeInElement));
  }

  public void registerProblem(ProblemDescriptor problem) { myProblems.add(problem); }

  /** A problem on a part of the element (the range is relative to the element). */
  public void registerProblem(PsiElement element, TextRange rangeInElement, String descriptionTemplate, LocalQuickFix... fixes) {
    registerProblem(element, descriptionTemplate, ProblemHighlightType.GENERIC_ERROR_OR_WARNING, rangeInElement, fixes);
  }

  public List<ProblemDescriptor> getResults() { return myProblems; }

  public InspectionManager getManager() { return myManager; }

  public Project getProject() { return myManager != null ? myManager.getProject() : myFile != null ? myFile.getProject() : null; }

  public PsiFile getFile() { return myFile; }

  public boolean isOnTheFly() { return myOnTheFly; }
}
