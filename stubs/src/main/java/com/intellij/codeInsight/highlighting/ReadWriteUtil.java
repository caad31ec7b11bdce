// Stand-in for the host IDE's platform: the access (read, write or both) of an occurrence of the given elements, told by the
// registered read/write access detector of the first element (null when none knows it).
package com.intellij.codeInsight.highlighting;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;

public class ReadWriteUtil {
  public static ReadWriteAccessDetector.Access getReadWriteAccess(PsiElement[] primaryElements, PsiElement occurrence) {
    if (primaryElements.length == 0) return null;
    ReadWriteAccessDetector detector = ReadWriteAccessDetector.findDetector(primaryElements[0]);
    if (detector == null) return null;
    PsiReference reference = occurrence.getReference();
    return reference != null ? detector.getReferenceAccess(primaryElements[0], reference) : detector.getExpressionAccess(occurrence);
  }
}
