package com.intellij.lang.ecmascript6.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The "as b" of a specifier.
 */
public interface ES6ImportExportSpecifierAlias extends com.intellij.lang.javascript.psi.JSNamedElement {
  /** The specifier this alias renames ("a" in "a as b"). */
  @Nullable
  default ES6ImportExportSpecifier findSpecifierElement() {
    com.intellij.psi.PsiElement parent = getParent();
    // Only a direct parent counts; an alias under any other node has no specifier.
    return parent instanceof ES6ImportExportSpecifier ? (ES6ImportExportSpecifier)parent : null;
  }

  /** The first thing the renamed specifier resolves to. */
  @Nullable
  default com.intellij.psi.PsiElement findAliasedElement() {
    ES6ImportExportSpecifier specifier = findSpecifierElement();
    if (specifier == null) return null;
    // Results are taken in multiResolve order; those with a null element are skipped and later
    // ones ignored.
    for (com.intellij.psi.ResolveResult result : specifier.multiResolve(false)) {
      if (result.getElement() != null) return result.getElement();
    }
    // Null when the specifier resolves to nothing or only to null elements.
    return null;
  }

}
