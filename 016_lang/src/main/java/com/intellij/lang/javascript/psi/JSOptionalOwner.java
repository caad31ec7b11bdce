package com.intellij.lang.javascript.psi;

/**
 * An element that may be optional ("a?: T", "m?()").
 */
public interface JSOptionalOwner extends JSElement {
  /** Whether it is optional ("a?: T"). */
  default boolean isOptional() {
    for (com.intellij.psi.PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      // A "?" leaf before the type annotation or ":" marks the element optional.
      if (child.getFirstChild() == null && "?".equals(child.getText())) return true;
      // Stops at the type part so that a "?" inside the type does not count.
      if (child instanceof com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration || child.getFirstChild() == null && ":".equals(child.getText())) return false;
    }
    return false;
  }
}
