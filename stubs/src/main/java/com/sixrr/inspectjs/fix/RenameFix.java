// Stand-in for the host's JavaScript inspections plug-in: the rename fix, which hands the element to the host's rename dialog
// (there is no dialog here, so it changes nothing).
package com.sixrr.inspectjs.fix;

import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.sixrr.inspectjs.InspectionJSFix;

public class RenameFix extends InspectionJSFix {
  @Override
  public String getFamilyName() { return "Rename"; }

  @Override
  protected void doFix(Project project, ProblemDescriptor descriptor) { }
}
