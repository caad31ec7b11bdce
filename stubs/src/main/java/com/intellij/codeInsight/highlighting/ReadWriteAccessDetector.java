// Stand-in for the host IDE's platform: tells whether a use of a variable reads it, writes it or both. Plug-ins register theirs
// (readWriteAccessDetector); the first registered one that says it knows the element answers for it.
package com.intellij.codeInsight.highlighting;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;

public abstract class ReadWriteAccessDetector {
  public static final ExtensionPointName<ReadWriteAccessDetector> EP_NAME = ExtensionPointName.create("com.intellij.readWriteAccessDetector");

  public enum Access { Read, Write, ReadWrite }

  public static ReadWriteAccessDetector findDetector(PsiElement element) {
    for (ReadWriteAccessDetector detector : EP_NAME.getExtensionList()) {
      if (detector.isReadWriteAccessible(element)) return detector;
    }
    return null;
  }

  /** Whether this detector knows the element's uses. */
  public abstract boolean isReadWriteAccessible(PsiElement element);

  public abstract Access getReferenceAccess(PsiElement referencedElement, PsiReference reference);

  public abstract Access getExpressionAccess(PsiElement expression);
}
