package com.intellij.lang.javascript.psi.resolve;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A name resolved through an import: the qualified name it stands for, the declaration, and the import.
 */
public final class JSImportedElementResolveResult {
  /**
   * The qualified name is always given; either element may be null, so a reader must check both
   * before use.
   */
  @NotNull public final String qualifiedName;
  @Nullable public final PsiElement resolvedElement;
  @Nullable public final PsiElement importStatement;

  public JSImportedElementResolveResult(@NotNull String qualifiedName, @Nullable PsiElement resolvedElement, @Nullable PsiElement importStatement) {
    this.qualifiedName = qualifiedName;
    this.resolvedElement = resolvedElement;
    this.importStatement = importStatement;
  }
}
