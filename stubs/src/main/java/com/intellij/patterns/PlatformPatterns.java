// Stand-in for the host IDE's platform: where element patterns start.
package com.intellij.patterns;

import com.intellij.psi.PsiElement;

public class PlatformPatterns {
  public static PsiElementPattern.Capture<PsiElement> psiElement() { return new PsiElementPattern.Capture<>(PsiElement.class); }

  /** The elements of the type. */
  public static PsiElementPattern.Capture<PsiElement> psiElement(com.intellij.psi.tree.IElementType type) {
    return psiElement().with(new PatternCondition<PsiElement>("withElementType") {
      @Override
      public boolean accepts(PsiElement element, com.intellij.util.ProcessingContext context) {
        return element.getNode() != null && element.getNode().getElementType() == type;
      }
    });
  }

  /** Element types (to be narrowed, e.g. by oneOf). */
  public static ElementTypePattern elementType() { return new ElementTypePattern(); }

  /** The elements of the class. */
  public static <T extends PsiElement> PsiElementPattern.Capture<T> psiElement(Class<T> aClass) { return new PsiElementPattern.Capture<>(aClass); }
}
