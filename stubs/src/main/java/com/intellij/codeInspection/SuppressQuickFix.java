// Stand-in for the host IDE's platform: a fix that suppresses an inspection at a place.
package com.intellij.codeInspection;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

public interface SuppressQuickFix extends LocalQuickFix {
  boolean isAvailable(Project project, PsiElement context);
}
