package com.intellij.lang.ecmascript6.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "a" or "a as b" of an export.
 */
public interface ES6ExportSpecifier extends ES6ImportExportSpecifier {
  /** The "as" alias, if any. */
  @org.jetbrains.annotations.Nullable
  @Override
  default ES6ExportSpecifierAlias getAlias() {
    // Accepts only an export alias child, so an alias node of another kind is not returned.
    return com.intellij.psi.util.PsiTreeUtil.getChildOfType(this, ES6ExportSpecifierAlias.class);
  }

  /** The export declaration it belongs to. */
  @org.jetbrains.annotations.Nullable
  @Override
  default ES6ExportDeclaration getDeclaration() {
    // Nearest enclosing export declaration; null for a specifier outside one.
    return com.intellij.psi.util.PsiTreeUtil.getParentOfType(this, ES6ExportDeclaration.class);
  }
}
