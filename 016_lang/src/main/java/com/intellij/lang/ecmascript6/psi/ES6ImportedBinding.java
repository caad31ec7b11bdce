package com.intellij.lang.ecmascript6.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The default or namespace binding of an import.
 */
public interface ES6ImportedBinding extends com.intellij.lang.javascript.psi.JSNamedElement, ES6ImportExportDeclarationPart {
  /** True for "* as name". */
  default boolean isNamespaceImport() {
    com.intellij.psi.PsiElement first = getFirstChild();
    // A namespace import is recognised by a first child whose text is exactly "*"; a default
    // binding starts with its name.
    return first != null && "*".equals(first.getText());
  }

  /** The module (namespace import) or the module's default export(s). */
  @NotNull
  java.util.Collection<com.intellij.psi.PsiElement> findReferencedElements();

  @Nullable
  @Override
  default ES6ImportExportDeclaration getDeclaration() {
    // Takes the nearest import or export declaration, so a re-exported default binding gets its
    // export declaration.
    return com.intellij.psi.util.PsiTreeUtil.getParentOfType(this, ES6ImportExportDeclaration.class);
  }

}
