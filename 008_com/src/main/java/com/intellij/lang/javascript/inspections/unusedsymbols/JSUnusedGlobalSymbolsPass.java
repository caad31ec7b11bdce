package com.intellij.lang.javascript.inspections.unusedsymbols;

import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.SearchScope;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The pass that finds global symbols nothing uses.
 */
public final class JSUnusedGlobalSymbolsPass {
  private JSUnusedGlobalSymbolsPass() { }

  /** Where uses of a global symbol are looked for: the project's files; null for a symbol outside any file. */
  @Nullable
  public static SearchScope getScopeForSearch(@NotNull PsiElement element) {
    // projectScope leaves library files out, so uses found only there do not count.
    return element.getContainingFile() == null ? null : GlobalSearchScope.projectScope(element.getProject());
  }
}
