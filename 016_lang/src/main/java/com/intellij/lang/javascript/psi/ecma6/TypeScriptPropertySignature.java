package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "name: T" in an object type.
 */
public interface TypeScriptPropertySignature extends TypeScriptTypeMember, com.intellij.lang.javascript.psi.JSNamedElement {
  /**
   * The member name is the property's own name, null where it has none.
   */
  @org.jetbrains.annotations.Nullable
  default String getMemberName() {
    return getName();
  }

  /** The written type (": T"), or null. */
  @org.jetbrains.annotations.Nullable
  default JSTypeDeclaration getTypeDeclaration() {
    // The first type declaration among the direct children, or null.
    for (com.intellij.psi.PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof JSTypeDeclaration) return (JSTypeDeclaration)child;
    }
    return null;
  }

  /**
   * Null where the property has no written type.
   */
  @org.jetbrains.annotations.Nullable
  default com.intellij.lang.javascript.psi.JSType getJSType() {
    JSTypeDeclaration declaration = getTypeDeclaration();
    return declaration != null ? declaration.getJSType() : null;
  }

  /** Whether it is optional ("p?: T"). */
  default boolean isOptional() {
    // Only a leaf "?" before the type annotation counts; the scan stops at the type.
    for (com.intellij.psi.PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child.getFirstChild() == null && "?".equals(child.getText())) return true;
      if (child instanceof JSTypeDeclaration) return false;
    }
    return false;
  }
}
