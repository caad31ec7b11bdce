// Stand-in for the host's JavaScript inspections plug-in: the base of its quick fixes, which apply through doFix.
package com.sixrr.inspectjs;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;

public abstract class InspectionJSFix implements LocalQuickFix {
  protected abstract void doFix(Project project, ProblemDescriptor descriptor);

  @Override
  public final void applyFix(Project project, ProblemDescriptor descriptor) {
    doFix(project, descriptor);
  }
}
