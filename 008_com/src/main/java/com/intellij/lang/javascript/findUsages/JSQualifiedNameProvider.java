package com.intellij.lang.javascript.findUsages;

import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

/** The qualified name "Copy Reference" gives a JavaScript element ("ns.Outer.member"). */
public class JSQualifiedNameProvider {
  /** The element's qualified name, null for an element that has none. */
  @Nullable
  public String getQualifiedName(PsiElement element) {
    // Any element that is not a JSQualifiedNamedElement, null included, gives null.
    return element instanceof JSQualifiedNamedElement ? ((JSQualifiedNamedElement)element).getQualifiedName() : null;
  }
}
