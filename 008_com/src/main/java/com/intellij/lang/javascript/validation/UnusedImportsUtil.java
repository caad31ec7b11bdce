package com.intellij.lang.javascript.validation;

import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

/**
 * Which uses need an import (ActionScript).
 */
public final class UnusedImportsUtil {
  private UnusedImportsUtil() { }

  /** Whether the reference writes the element's whole qualified name ("a.b.C"), which needs no import. */
  public static boolean isSomeNodeThatShouldNotHaveImportsWhenQualified(@NotNull JSReferenceExpression reference, @NotNull PsiElement element) {
    // An unqualified reference, or one to an element without a qualified name, always needs an
    // import.
    if (reference.getQualifier() == null || !(element instanceof JSQualifiedNamedElement)) return false;
    String qualifiedName = ((JSQualifiedNamedElement)element).getQualifiedName();
    // Whitespace is stripped from the reference text, so "a . b.C" still matches "a.b.C".
    return qualifiedName != null && qualifiedName.equals(reference.getText().replaceAll("\\s", ""));
  }
}
