package com.intellij.lang.ecmascript6.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "a" or "a as b" of an import.
 */
public interface ES6ImportSpecifier extends ES6ImportExportSpecifier, com.intellij.lang.javascript.psi.JSNamedElement {

  /** The "as" alias, if any. */
  @org.jetbrains.annotations.Nullable
  @Override
  default ES6ImportSpecifierAlias getAlias() {
    // Narrows to an import alias; an alias child of another kind is not returned.
    return com.intellij.psi.util.PsiTreeUtil.getChildOfType(this, ES6ImportSpecifierAlias.class);
  }

  /** The import declaration it is part of. */
  @org.jetbrains.annotations.Nullable
  @Override
  default ES6ImportDeclaration getDeclaration() {
    // Only an import declaration counts, so a specifier sitting under an export gives null.
    return com.intellij.psi.util.PsiTreeUtil.getParentOfType(this, ES6ImportDeclaration.class);
  }
}
