package com.intellij.lang.javascript.refactoring;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.SearchScope;

import org.jetbrains.annotations.NotNull;

/**
 * What the rename of a JavaScript element searches: which references take the new name and in which scope they are looked for.
 */
public class JSDefaultRenameProcessor {
  /** The kind of references searched. */
  public enum ReferencesType {
    /** references written in JavaScript and its dialects */
    JS
  }

  /**
   * The references to the element in its scope for the kind that a rename rewrites: those written in JavaScript, and (with
   * nonJsReferences) those elsewhere too.
   */
  @NotNull
  public static java.util.Collection<PsiReference> getReferences(@NotNull PsiElement element, boolean nonJsReferences, @NotNull ReferencesType type) {
    // JavaScript references are always taken here, and nonJsReferences decides the others.
    // Everything found in the scope is collected before filtering.
    return com.intellij.util.containers.ContainerUtil.filter(
      com.intellij.psi.search.searches.ReferencesSearch.search(element, getScope(element, type)).findAll(),
      reference -> acceptReference(reference, nonJsReferences, true, element));
  }

  /** Whether the rename of the element looks for JavaScript references to it (it is an element of JavaScript itself). */
  public static boolean getSearchJavaScriptReferences(@NotNull PsiElement element) {
    return element instanceof JSElement;
  }

  /** Where the references of the kind are looked for: the element's use scope. */
  @NotNull
  public static SearchScope getScope(@NotNull PsiElement element, @NotNull ReferencesType type) {
    // The scope is the same whatever the kind.
    return element.getUseScope();
  }

  /**
   * Whether a rename can rewrite the reference safely: it is no soft reference (text, comments) and it resolves for sure (of a
   * poly-variant reference, some result is valid) rather than by its name alone.
   */
  public static boolean isStrictlyRenameableReference(@NotNull PsiReference reference) {
    // Soft references never count.
    if (reference.isSoft()) return false;
    if (reference instanceof com.intellij.psi.PsiPolyVariantReference) {
      // With false, only complete resolve results are returned. One valid result is enough.
      for (com.intellij.psi.ResolveResult result : ((com.intellij.psi.PsiPolyVariantReference)reference).multiResolve(false)) {
        if (result.isValidResult()) return true;
      }
      // No valid result, or no results at all, gives false.
      return false;
    }
    return reference.resolve() != null;
  }

  /**
   * Whether the reference takes the new name of the element: it must point at the element, and it is taken where it is written in
   * JavaScript when jsReferences is set, elsewhere (other languages, text) when nonJsReferences is set.
   */
  public static boolean acceptReference(@NotNull PsiReference reference, boolean nonJsReferences, boolean jsReferences,
                                        @NotNull PsiElement element) {
    // Only references that point at the element get the language test.
    if (!reference.isReferenceTo(element)) return false;
    return reference.getElement() instanceof JSElement ? jsReferences : nonJsReferences;
  }
}
