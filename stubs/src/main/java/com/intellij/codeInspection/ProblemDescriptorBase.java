// Stand-in for the host IDE's platform: a problem found on an element: what it is and the fixes offered for it.
package com.intellij.codeInspection;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

public class ProblemDescriptorBase implements ProblemDescriptor {
  private final PsiElement myElement;
  private final String myDescriptionTemplate;
  private final LocalQuickFix[] myFixes;
  private final ProblemHighlightType myHighlightType;
  private final TextRange myRangeInElement;

  public ProblemDescriptorBase(PsiElement element, String descriptionTemplate, LocalQuickFix[] fixes) {
    this(element, descriptionTemplate, fixes, ProblemHighlightType.GENERIC_ERROR_OR_WARNING);
  }

  public ProblemDescriptorBase(PsiElement element, String descriptionTemplate, LocalQuickFix[] fixes, ProblemHighlightType highlightType) {
    this(element, descriptionTemplate, fixes, highlightType, null);
  }

  /** A problem on a part of the element (relative to it; null: the whole element). */
  public ProblemDescriptorBase(PsiElement element, String descriptionTemplate, LocalQuickFix[] fixes, ProblemHighlightType highlightType,
                               TextRange rangeInElement) {
    myRangeInElement = rangeInElement;
    myElement = element;
    myDescriptionTemplate = descriptionTemplate;
    myFixes = fixes == null ? new LocalQuickFix[0] : fixes;
    myHighlightType = highlightType;
  }

  public ProblemHighlightType getHighlightType() { return myHighlightType; }

  /** The part of the element the problem is on (relative to it), null for the whole element. */
  public TextRange getTextRangeInElement() { return myRangeInElement; }

  @Override
  public PsiElement getPsiElement() { return myElement; }

  @Override
  public String getDescriptionTemplate() { return myDescriptionTemplate; }

  @Override
  public LocalQuickFix[] getFixes() { return myFixes; }
}
