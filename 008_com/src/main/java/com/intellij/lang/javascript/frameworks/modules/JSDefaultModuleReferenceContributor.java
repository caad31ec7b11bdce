/*
 * Turns module specifiers in non-TypeScript code into file references. The entry getReferences
 * strips the specifier to its actual path and shifts the start offset. It then settles softness
 * and an optional new-file template, and builds a JSModuleFileReferenceSet whose isSoft is fixed
 * to that choice.
 */
package com.intellij.lang.javascript.frameworks.modules;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.psi.resolve.JSModuleReferenceContributor;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provides default references for ES6, CommonJS and AMD modules.
 */
public class JSDefaultModuleReferenceContributor extends JSBaseModuleReferenceContributor {

  @Override
  protected @NotNull PsiReference[] getReferences(@NotNull final String unquotedRefText,
                                                  @NotNull final PsiElement host,
                                                  final int offset,
                                                  @Nullable PsiReferenceProvider provider, boolean isCommonJS) {
    final Pair<Integer, String> path = JSModuleReferenceContributor.getActualPath(unquotedRefText);
    final String modulePath = path.second;
    // getActualPath gives where the real path starts inside the text; adding offset makes it a
    // position inside host.
    final int index = path.first + offset;

    final boolean isSoft = isSoft(host, modulePath, isCommonJS);
    final String name = getFileTemplateName(host, isCommonJS);
    return getReferences(host, provider, modulePath, index, isSoft, name);
  }

  protected @NotNull PsiReference[] getReferences(@NotNull final PsiElement host, @Nullable PsiReferenceProvider provider,
                                                  String modulePath, final int index, final boolean isSoft, String templateName) {
    // The anonymous subclass captures isSoft, so every reference in the set reports the same
    // softness.
    JSModuleFileReferenceSet set = new JSModuleFileReferenceSet(modulePath, host, index, provider, templateName) {
      @Override
      protected boolean isSoft() {
        return isSoft;
      }
    };
    return set.getAllReferences();
  }

  private static @Nullable String getFileTemplateName(@NotNull PsiElement host, boolean isCommonJS) {
    boolean supportsNativeModules = DialectDetector.isES6(host);
    // The AMD template is offered only when the host is neither ES6 nor CommonJS: a plain script
    // with isCommonJS false gets it, while any ES6 host gets null.
    return !supportsNativeModules && !isCommonJS ? "AMD JavaScript File.js" : null;
  }

  @Override
  public boolean isApplicable(@NotNull PsiElement host) {
    return !DialectDetector.isTypeScript(host);
  }
}
