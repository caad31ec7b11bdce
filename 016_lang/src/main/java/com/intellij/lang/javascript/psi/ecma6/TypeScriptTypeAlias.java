package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "type A = T".
 */
public interface TypeScriptTypeAlias extends com.intellij.lang.javascript.psi.ecmal4.JSClass, JSTypeDeclaration, TypeScriptTypeParameterListOwner {
  // As a class, an alias declares nothing itself: no members, no supers, and its static side is its own type.
  @Override
  default com.intellij.lang.javascript.psi.JSFunction[] getFunctions() { return com.intellij.lang.javascript.psi.JSFunction.EMPTY_ARRAY; }

  @Override
  default boolean isInterface() { return false; }

  @Override
  default com.intellij.lang.javascript.psi.ecmal4.JSClass[] getSuperClasses() { return com.intellij.lang.javascript.psi.ecmal4.JSClass.EMPTY_ARRAY; }

  @Override
  default com.intellij.lang.javascript.psi.ecmal4.JSClass[] getImplementedInterfaces() { return com.intellij.lang.javascript.psi.ecmal4.JSClass.EMPTY_ARRAY; }

  /**
   * Neither list exists for an alias, so callers get null, not an empty list.
   */
  @Override
  default com.intellij.lang.javascript.psi.ecmal4.JSReferenceList getExtendsList() { return null; }

  @Override
  default com.intellij.lang.javascript.psi.ecmal4.JSReferenceList getImplementsList() { return null; }

  @Override
  default Iterable<? extends com.intellij.lang.javascript.psi.JSElement> getMembers() { return java.util.Collections.emptyList(); }

  @Override
  default com.intellij.lang.javascript.psi.JSField[] getFields() { return new com.intellij.lang.javascript.psi.JSField[0]; }

  /**
   * The static type is the same JSType as the instance type.
   */
  @Override
  default com.intellij.lang.javascript.psi.JSType getStaticJSType() { return getJSType(); }

  /** The written type after "=". */
  @org.jetbrains.annotations.Nullable
  default JSTypeDeclaration getTypeDeclaration() {
    // Only a direct leaf "=" starts the search. The "=" of a default inside "<T = X>" belongs to
    // the parameter list, not to the alias itself.
    boolean afterEq = false;
    for (com.intellij.psi.PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child.getFirstChild() == null && "=".equals(child.getText())) afterEq = true;
      else if (afterEq && child instanceof JSTypeDeclaration) return (JSTypeDeclaration)child;
    }
    return null;
  }

  /** The type the alias stands for. */
  @org.jetbrains.annotations.Nullable
  default com.intellij.lang.javascript.psi.JSType getParsedTypeDeclaration() {
    // Null where no type follows "=".
    JSTypeDeclaration declaration = getTypeDeclaration();
    return declaration != null ? declaration.getJSType() : null;
  }
}
