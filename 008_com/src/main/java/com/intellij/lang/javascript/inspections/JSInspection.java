package com.intellij.lang.javascript.inspections;

import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the JavaScript inspections: each gives the visitor of one run over a file (the session); the host hands it every element.
 */
public abstract class JSInspection extends LocalInspectionTool {
  @NotNull
  protected abstract PsiElementVisitor createVisitor(ProblemsHolder holder, LocalInspectionToolSession session);

  /**
   * Final, so every subclass builds its visitor through createVisitor. The on-the-fly flag is
   * dropped, so editor runs and batch runs report alike.
   */
  @NotNull
  @Override
  public final PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly, @NotNull LocalInspectionToolSession session) {
    return createVisitor(holder, session);
  }
}
