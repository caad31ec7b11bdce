// Stand-in for the host IDE's platform: an element's description for a place: in a refactoring's message its kind and name (with
// its parent's where asked), elsewhere its name.
package com.intellij.psi;

import com.intellij.refactoring.util.RefactoringDescriptionLocation;
import com.intellij.refactoring.util.RefactoringUIUtil;

public final class ElementDescriptionUtil {
  private ElementDescriptionUtil() { }

  public static String getElementDescription(PsiElement element, ElementDescriptionLocation location) {
    if (location instanceof RefactoringDescriptionLocation) {
      return RefactoringUIUtil.getDescription(element, ((RefactoringDescriptionLocation)location).includeParent());
    }
    return element instanceof PsiNamedElement ? ((PsiNamedElement)element).getName() : element.getText();
  }
}
