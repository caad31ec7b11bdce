package com.intellij.lang.ecmascript6.psi;

/**
 * A part of an import or export declaration (a specifier, a binding, a namespace import).
 */
public interface ES6ImportExportDeclarationPart extends com.intellij.lang.javascript.psi.JSElement {
  /** The declaration it is part of. */
  @org.jetbrains.annotations.Nullable
  default ES6ImportExportDeclaration getDeclaration() {
    // Nearest enclosing import or export declaration; null for a part outside one.
    return com.intellij.psi.util.PsiTreeUtil.getParentOfType(this, ES6ImportExportDeclaration.class);
  }

  /** The name the part declares in its file (a binding's name, a specifier's alias else its name), or null. */
  @org.jetbrains.annotations.Nullable
  default String getDeclaredName() {
    // Parts that are not PsiNamedElement always give null; named ones may still return a null
    // name.
    return this instanceof com.intellij.psi.PsiNamedElement ? ((com.intellij.psi.PsiNamedElement)this).getName() : null;
  }
}
