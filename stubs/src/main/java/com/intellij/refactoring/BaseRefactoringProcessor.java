// Stand-in for the host IDE's platform: the base of refactorings (usages found, then performed); only its conflicts dialog.
package com.intellij.refactoring;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.MultiMap;

public abstract class BaseRefactoringProcessor {
  /**
   * With conflicts, shows them (one a line) and asks whether to go on anyway: true to go on; without conflicts, true.
   */
  public static boolean processConflicts(Project project, MultiMap<PsiElement, String> conflicts) {
    if (conflicts.isEmpty()) return true;
    StringBuilder text = new StringBuilder("Problems detected:");
    for (String conflict : conflicts.values()) text.append('\n').append(conflict);
    text.append("\nContinue anyway?");
    return Messages.showYesNoDialog(project, text.toString(), "Problems Detected", null) == Messages.YES;
  }
}
