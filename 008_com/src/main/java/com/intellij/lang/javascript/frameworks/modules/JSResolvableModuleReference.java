package com.intellij.lang.javascript.frameworks.modules;

import com.intellij.javascript.JSModuleBaseReference;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiPolyVariantReferenceBase;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.impl.source.resolve.ResolveCache;

import org.jetbrains.annotations.NotNull;

/**
 * A reference to a module by its whole name (not by path components), resolved by the subclass from the file the name is
 * written in; soft unless the subclass says otherwise, since a name may stand for a module this project doesn't hold.
 */
public abstract class JSResolvableModuleReference extends PsiPolyVariantReferenceBase<PsiElement> implements JSModuleBaseReference {
  /**
   * One static resolver, so resolveWithCaching keeps results per reference until the PSI changes.
   */
  private static final ResolveCache.PolyVariantResolver<JSResolvableModuleReference> RESOLVER =
    (reference, incompleteCode) -> reference.resolveInFile();

  private final @NotNull String myModuleName;

  public JSResolvableModuleReference(@NotNull PsiElement element, @NotNull String unquotedEscapedModuleName, int offset) {
    // The range starts at offset and is as long as the name as written, escapes included. true
    // makes the reference soft.
    super(element, TextRange.from(offset, unquotedEscapedModuleName.length()), true);
    myModuleName = unquotedEscapedModuleName;
  }

  @Override
  public @NotNull String getCanonicalText() {
    // The module name as written, escapes included.
    return myModuleName;
  }

  @Override
  public @NotNull ResolveResult[] multiResolve(boolean incompleteCode) {
    return ResolveCache.getInstance(myElement.getProject()).resolveWithCaching(this, RESOLVER, false, incompleteCode);
  }

  private @NotNull ResolveResult[] resolveInFile() {
    PsiFile file = myElement.getContainingFile();
    // An element outside any file resolves to nothing.
    return file == null ? ResolveResult.EMPTY_ARRAY : doResolve(file);
  }

  /**
   * Resolves the name for the file it is written in. Results are cached by multiResolve.
   */
  protected abstract @NotNull ResolveResult[] doResolve(@NotNull PsiFile psiFile);
}
