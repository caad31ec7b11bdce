package com.intellij.lang.javascript.psi.ecma6;

/**
 * A type parameter: of a generic declaration, or the key of a mapped type.
 */
public interface TypeScriptGenericOrMappedTypeParameter extends com.intellij.lang.javascript.psi.JSElement {
  /** The declaration the parameter belongs to (the function, class, interface or alias). */
  @org.jetbrains.annotations.Nullable
  default com.intellij.lang.javascript.psi.JSElement getOwner() {
    // The parameter sits in a list whose parent is the owner. The result is null where either
    // parent is missing or the grandparent is not a JSElement.
    com.intellij.psi.PsiElement list = getParent();
    com.intellij.psi.PsiElement owner = list != null ? list.getParent() : null;
    return owner instanceof com.intellij.lang.javascript.psi.JSElement ? (com.intellij.lang.javascript.psi.JSElement)owner : null;
  }
}
