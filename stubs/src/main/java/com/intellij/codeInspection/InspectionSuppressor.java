// Stand-in for the host IDE's platform: a language's way of turning off an inspection at a place (lang.inspectionSuppressor
// language="ID"), and the fixes that turn it off there.
package com.intellij.codeInspection;

import com.intellij.psi.PsiElement;

public interface InspectionSuppressor {
  boolean isSuppressedFor(PsiElement element, String toolId);

  SuppressQuickFix[] getSuppressActions(PsiElement element, String toolId);
}
