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

  /** Whether the rename of the element looks for JavaScript references to it (it is an element of JavaScript itself). */
  public static boolean getSearchJavaScriptReferences(@NotNull PsiElement element) {
    return element instanceof JSElement;
  }

  /** Where the references of the kind are looked for: the element's use scope. */
  @NotNull
  public static SearchScope getScope(@NotNull PsiElement element, @NotNull ReferencesType type) {
    return element.getUseScope();
  }

  /**
   * Whether the reference takes the new name of the element: it must point at the element, and it is taken where it is written in
   * JavaScript when jsReferences is set, elsewhere (other languages, text) when nonJsReferences is set.
   */
  public static boolean acceptReference(@NotNull PsiReference reference, boolean nonJsReferences, boolean jsReferences,
                                        @NotNull PsiElement element) {
    if (!reference.isReferenceTo(element)) return false;
    return reference.getElement() instanceof JSElement ? jsReferences : nonJsReferences;
  }
}
