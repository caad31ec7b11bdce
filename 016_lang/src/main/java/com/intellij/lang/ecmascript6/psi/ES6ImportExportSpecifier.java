package com.intellij.lang.ecmascript6.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "a" or "a as b" of an import or export.
 */
public interface ES6ImportExportSpecifier extends com.intellij.lang.javascript.psi.JSElement {
  /** The module members (or local declarations, for "export {a}") the specifier names. */
  @NotNull
  com.intellij.psi.ResolveResult[] multiResolve(boolean incompleteCode);

  /** Like multiResolve, following results that are imports themselves to what they import. */
  @NotNull
  com.intellij.psi.ResolveResult[] resolveOverAliases();

  /** The import or export declaration it belongs to. */
  @Nullable
  default ES6ImportExportDeclaration getDeclaration() {
    return com.intellij.psi.util.PsiTreeUtil.getParentOfType(this, ES6ImportExportDeclaration.class);
  }

  /** The "as" alias, if any. */
  @Nullable
  default ES6ImportExportSpecifierAlias getAlias() {
    return com.intellij.psi.util.PsiTreeUtil.getChildOfType(this, ES6ImportExportSpecifierAlias.class);
  }

  /** The name it is known by in the importing (exporting) scope: the alias, else the referenced name. */
  @Nullable
  default String getDeclaredName() {
    ES6ImportExportSpecifierAlias alias = getAlias();
    return alias != null ? alias.getName() : getReferenceName();
  }

  /** The imported or exported name. */
  @Nullable
  String getReferenceName();
}
