// Stand-in for the host IDE's platform: makes the problem descriptors inspections report.
package com.intellij.codeInspection;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

public class InspectionManager {
  private final Project myProject;

  public InspectionManager(Project project) { myProject = project; }

  /**
   * A new manager on each call in this stub; IntelliJ returns the project's single service.
   */
  public static InspectionManager getInstance(Project project) { return new InspectionManager(project); }

  public Project getProject() { return myProject; }

  public ProblemDescriptor createProblemDescriptor(PsiElement element, String descriptionTemplate, LocalQuickFix fix,
                                                   ProblemHighlightType highlightType, boolean onTheFly) {
    return new ProblemDescriptorBase(element, descriptionTemplate, fix == null ? null : new LocalQuickFix[]{fix}, highlightType);
  }

  /** A problem without fixes (showTooltip: whether the editor shows its text on hovering). */
  public ProblemDescriptor createProblemDescriptor(PsiElement element, String descriptionTemplate, boolean showTooltip,
                                                   ProblemHighlightType highlightType, boolean onTheFly) {
    return new ProblemDescriptorBase(element, descriptionTemplate, null, highlightType);
  }

  public ProblemDescriptor createProblemDescriptor(PsiElement element, String descriptionTemplate, boolean onTheFly,
                                                   LocalQuickFix[] fixes, ProblemHighlightType highlightType) {
    return new ProblemDescriptorBase(element, descriptionTemplate, fixes, highlightType);
  }
}
