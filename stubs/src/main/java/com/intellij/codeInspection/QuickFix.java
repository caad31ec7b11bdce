// Stand-in for the host IDE's platform: a fix offered for a problem.
package com.intellij.codeInspection;

import com.intellij.openapi.project.Project;

public interface QuickFix<D> {
  void applyFix(Project project, D descriptor);
}
