package com.intellij.lang.ecmascript6.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "a" or "a as b" of an import or export.
 */
public interface ES6ImportExportSpecifier extends ES6ImportExportDeclarationPart, com.intellij.psi.PsiNamedElement {
  /** The module members (or local declarations, for "export {a}") the specifier names. */
  @NotNull
  com.intellij.psi.ResolveResult[] multiResolve(boolean incompleteCode);

  /** The one element the specifier names, or null where it names none or several. */
  @Nullable
  default PsiElement resolve() {
    com.intellij.psi.ResolveResult[] results = multiResolve(false);
    // No result and several results both give null; a single result may still hold a null element.
    return results.length == 1 ? results[0].getElement() : null;
  }

  /** Like multiResolve, following results that are imports themselves to what they import. */
  @NotNull
  com.intellij.psi.ResolveResult[] resolveOverAliases();

  /** The import or export declaration it belongs to. */
  @Nullable
  default ES6ImportExportDeclaration getDeclaration() {
    return com.intellij.psi.util.PsiTreeUtil.getParentOfType(this, ES6ImportExportDeclaration.class);
  }

  /** The name as written in the specifier ("a" of "a as b"). */
  default String getCanonicalText() {
    return getReferenceName();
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
    // An alias wins even when its name is null; the referenced name applies only when there is no
    // alias node.
    return alias != null ? alias.getName() : getReferenceName();
  }

  /** The imported or exported name. */
  @Nullable
  String getReferenceName();

  /** The name it is known by in the importing (exporting) scope. */
  @Nullable
  @Override
  String getName();

  /** The reference of the imported or exported name to what it names; renaming that renames the name here. */
  @Override
  default com.intellij.psi.PsiReference getReference() {
    com.intellij.psi.PsiElement name = getReferenceNameElement();
    // Without a name token no reference is offered at all.
    if (name == null) return null;
    // Captured because inside the anonymous reference `this` is the reference, not the specifier.
    ES6ImportExportSpecifier specifier = this;
    // The range is relative to the specifier: a name at 20..23 in a specifier starting at 18 gives
    // 2..5.
    return new com.intellij.psi.PsiPolyVariantReferenceBase<ES6ImportExportSpecifier>(this, name.getTextRange().shiftRight(-getTextRange().getStartOffset())) {
      @NotNull
      @Override
      public com.intellij.psi.ResolveResult[] multiResolve(boolean incompleteCode) {
        return specifier.multiResolve(incompleteCode);
      }

      @Override
      public com.intellij.psi.PsiElement handleElementRename(String newElementName) {
        // Only a leaf token can be replaced by text; any other name element fails with
        // IncorrectOperationException.
        if (!(name instanceof com.intellij.psi.impl.source.tree.LeafPsiElement)) {
          throw new com.intellij.util.IncorrectOperationException("No name to change in " + specifier);
        }
        ((com.intellij.psi.impl.source.tree.LeafPsiElement)name).replaceWithText(newElementName);
        // The leaf is replaced in place, so the same specifier is returned.
        return specifier;
      }
    };
  }

  /** Whether it names a module's default export ("default", "default as x"). */
  default boolean isDefault() {
    // Compares the referenced name, not the alias, so "default as x" counts and "x as default"
    // does not.
    return "default".equals(getReferenceName());
  }

  /** The token of the imported or exported name (the first one, before any "as"). */
  @Nullable
  default com.intellij.psi.PsiElement getReferenceNameElement() {
    com.intellij.psi.PsiElement first = getFirstChild();
    // The test is containment, not equality: a first child whose text merely includes the name
    // also passes. A null name gives null.
    return first != null && getReferenceName() != null && first.getText().contains(getReferenceName()) ? first : null;
  }
}
