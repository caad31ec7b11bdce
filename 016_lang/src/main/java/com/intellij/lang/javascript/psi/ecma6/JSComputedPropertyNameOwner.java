package com.intellij.lang.javascript.psi.ecma6;

/**
 * A member whose name may be computed ("[Symbol.iterator]() {}").
 */
public interface JSComputedPropertyNameOwner extends com.intellij.lang.javascript.psi.JSElement {
  /** The computed name "[expression]" of the member, or null. */
  @org.jetbrains.annotations.Nullable
  default com.intellij.lang.ecmascript6.psi.ES6ComputedName getComputedPropertyName() {
    // Direct children only; the first computed name is returned, null for a plain name.
    for (com.intellij.psi.PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof com.intellij.lang.ecmascript6.psi.ES6ComputedName) return (com.intellij.lang.ecmascript6.psi.ES6ComputedName)child;
    }
    return null;
  }
}
