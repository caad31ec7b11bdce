// Stand-in for the host IDE's platform: the base of refactorings: run finds the usages, lets the refactoring check them (its
// conflicts shown and asked about), then performs it in one write command.
package com.intellij.refactoring;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.MultiMap;

public abstract class BaseRefactoringProcessor {
  protected final Project myProject;
  private final RefactoringTransaction myTransaction = new RefactoringTransaction();

  protected BaseRefactoringProcessor(Project project) {
    myProject = project;
  }

  protected abstract com.intellij.usageView.UsageViewDescriptor createUsageViewDescriptor(com.intellij.usageView.UsageInfo[] usages);

  protected abstract com.intellij.usageView.UsageInfo[] findUsages();

  /** Checks the usages (may change them); false stops the refactoring. */
  protected boolean preprocessUsages(com.intellij.openapi.util.Ref<com.intellij.usageView.UsageInfo[]> refUsages) {
    return true;
  }

  protected abstract void performRefactoring(com.intellij.usageView.UsageInfo[] usages);

  protected abstract String getCommandName();

  protected RefactoringTransaction getTransaction() { return myTransaction; }

  /** Shows the conflicts (if any) and asks whether to go on: true to go on. */
  protected boolean showConflicts(MultiMap<PsiElement, String> conflicts, com.intellij.usageView.UsageInfo[] usages) {
    return processConflicts(myProject, conflicts);
  }

  public void run() {
    com.intellij.openapi.util.Ref<com.intellij.usageView.UsageInfo[]> usages = com.intellij.openapi.util.Ref.create(findUsages());
    if (!preprocessUsages(usages)) return;
    // The platform also checks the files are writable and may show a preview first; this stub goes
    // from the checked usages straight to the command.
    com.intellij.openapi.command.WriteCommandAction.runWriteCommandAction(myProject, getCommandName(), null, () -> performRefactoring(usages.get()));
  }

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
