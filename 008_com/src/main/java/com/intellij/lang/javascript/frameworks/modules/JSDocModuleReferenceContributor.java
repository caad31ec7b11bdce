/*
 * Offers JSDoc module references only in JavaScript hosts, wrapping the whole unquoted text at the
 * given offset in one JSDocModuleReference with no path splitting; its default weight matches that
 * reference's weight.
 */
package com.intellij.lang.javascript.frameworks.modules;

import com.intellij.javascript.JSModuleBaseReference;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provides references to JSDoc module names.
 */
public class JSDocModuleReferenceContributor extends JSBaseModuleReferenceContributor {

  @Override
  protected @NotNull PsiReference[] getReferences(@NotNull final String unquotedRefText,
                                                  @NotNull final PsiElement host,
                                                  final int offset,
                                                  @Nullable PsiReferenceProvider provider, boolean isCommonJS) {
    // The provider argument and the isCommonJS flag play no part here.
    return new PsiReference[] {new JSDocModuleReference(host, unquotedRefText, offset)};
  }

  @Override
  public boolean isApplicable(@NotNull PsiElement host) {
    return DialectDetector.isJavaScript(host);
  }

  @Override
  public int getDefaultWeight() {
    return JSModuleBaseReference.ModuleTypes.JSDOC_MODULE.weight();
  }
}
