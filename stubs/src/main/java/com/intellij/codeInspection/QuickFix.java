// Stand-in for the host IDE's platform: a fix offered for a problem, shown by its name.
package com.intellij.codeInspection;

import com.intellij.openapi.project.Project;

public interface QuickFix<D> {
  /** The name of the kind of fix. */
  String getFamilyName();

  /** The name shown for this fix; its family's name unless it says more. */
  default String getName() { return getFamilyName(); }

  void applyFix(Project project, D descriptor);
}
