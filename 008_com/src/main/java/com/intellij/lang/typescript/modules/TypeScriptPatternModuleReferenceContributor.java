/*
 * Resolves each module-specifier string to pattern-based external modules by creating one
 * TypeScript module text reference. That reference looks up matches through
 * TypeScriptUtil.findPatternBasedExternalModule, using its canonical text and the host's project.
 * Softness is computed once per call and captured by the reference. Both the reference and the
 * contributor report the TS_PATTERN_MODULE weight.
 */
package com.intellij.lang.typescript.modules;

import com.intellij.javascript.JSModuleBaseReference;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.frameworks.modules.JSBaseModuleReferenceContributor;
import com.intellij.lang.typescript.psi.impl.TypeScriptModuleTextReference;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.ResolveResult;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeScriptPatternModuleReferenceContributor extends JSBaseModuleReferenceContributor {

  @Override
  @NotNull
  protected PsiReference[] getReferences(@NotNull final String unquotedEscapedText,
                                         @NotNull final PsiElement host,
                                         final int offset,
                                         @Nullable final PsiReferenceProvider provider,
                                         boolean isCommonJS) {
    // Computed once, outside the anonymous class, so the captured final value is what isSoft
    // returns on every later call.
    final boolean isSoft = TypeScriptModuleReferenceContributor.isSoftTypeScriptRef(host, isCommonJS);
    return new PsiReference[]{
      new TypeScriptModuleTextReference(host, unquotedEscapedText, offset) {
        @Override
        public boolean isSoft() {
          return isSoft;
        }

        @NotNull
        @Override
        protected ResolveResult[] doResolve(@NotNull PsiFile psiFile) {
          // The original file is passed, so a working copy of the file resolves the same way as
          // the file it was copied from.
          return TypeScriptUtil.findPatternBasedExternalModule(psiFile.getOriginalFile(), getCanonicalText(), myElement.getProject());
        }

        @Override
        public int getWeight() {
          // Delegates to the outer instance, so the reference weight stays equal to the
          // contributor weight even if getDefaultWeight is overridden.
          return TypeScriptPatternModuleReferenceContributor.this.getDefaultWeight();
        }
      }
    };
  }

  @Override
  public boolean isApplicable(@NotNull PsiElement host) {
    // No filtering by host; every element is accepted.
    return true;
  }

  @Override
  public int getDefaultWeight() {
    return JSModuleBaseReference.ModuleTypes.TS_PATTERN_MODULE.weight();
  }

}
