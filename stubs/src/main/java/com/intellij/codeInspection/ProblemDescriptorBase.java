// Stand-in for the host IDE's platform: a problem found on an element: what it is and the fixes offered for it.
package com.intellij.codeInspection;

import com.intellij.psi.PsiElement;

public class ProblemDescriptorBase implements ProblemDescriptor {
  private final PsiElement myElement;
  private final String myDescriptionTemplate;
  private final LocalQuickFix[] myFixes;
  private final ProblemHighlightType myHighlightType;

  public ProblemDescriptorBase(PsiElement element, String descriptionTemplate, LocalQuickFix[] fixes) {
    this(element, descriptionTemplate, fixes, ProblemHighlightType.GENERIC_ERROR_OR_WARNING);
  }

  public ProblemDescriptorBase(PsiElement element, String descriptionTemplate, LocalQuickFix[] fixes, ProblemHighlightType highlightType) {
    myElement = element;
    myDescriptionTemplate = descriptionTemplate;
    myFixes = fixes == null ? new LocalQuickFix[0] : fixes;
    myHighlightType = highlightType;
  }

  public ProblemHighlightType getHighlightType() { return myHighlightType; }

  @Override
  public PsiElement getPsiElement() { return myElement; }

  @Override
  public String getDescriptionTemplate() { return myDescriptionTemplate; }

  @Override
  public LocalQuickFix[] getFixes() { return myFixes; }
}
