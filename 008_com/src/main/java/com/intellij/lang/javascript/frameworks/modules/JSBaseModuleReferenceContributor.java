package com.intellij.lang.javascript.frameworks.modules;

import com.intellij.lang.javascript.psi.resolve.JSModuleReferenceContributor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A module reference contributor that makes the same references for a require() call's argument (CommonJS) and for any
 * other module name, told apart by the last argument of getReferences.
 */
public abstract class JSBaseModuleReferenceContributor implements JSModuleReferenceContributor {
  @Override
  public @NotNull PsiReference[] getCommonJSModuleReferences(@NotNull String path, @NotNull PsiElement context, int shift,
                                                             @Nullable PsiReferenceProvider provider) {
    // true: the path is a require() argument.
    return getReferences(path, context, shift, provider, true);
  }

  @Override
  public @NotNull PsiReference[] getAllReferences(@NotNull String path, @NotNull PsiElement context, int shift,
                                                  @Nullable PsiReferenceProvider provider) {
    // false: any other module name.
    return getReferences(path, context, shift, provider, false);
  }

  /**
   * unquotedRefText is the name without its quotes. offset is where it starts in host. isCommonJS
   * tells require() arguments from other names.
   */
  protected abstract @NotNull PsiReference[] getReferences(@NotNull String unquotedRefText,
                                                           @NotNull PsiElement host,
                                                           int offset,
                                                           @Nullable PsiReferenceProvider provider,
                                                           boolean isCommonJS);

  /**
   * Whether a module name that names nothing is no error: only a relative or absolute path names a file for sure; a bare
   * name may be a built-in or globally installed module.
   */
  protected boolean isSoft(@NotNull PsiElement host, @NotNull String modulePath, boolean isCommonJS) {
    // "./a", "../a", ".", ".." and "/a" are hard. "lodash" and ".env" are soft, because isRelative
    // needs "./" or "../" or the exact "." or "..".
    return !JSModuleFileReferenceSet.isRelative(modulePath) && !modulePath.startsWith("/");
  }
}
