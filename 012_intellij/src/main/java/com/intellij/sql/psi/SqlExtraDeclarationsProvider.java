package com.intellij.sql.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An element that declares more objects than its own (visible to references around it).
 */
public interface SqlExtraDeclarationsProvider {
  /**
   * Follows the PsiScopeProcessor rule: false means the processor asked to stop. lastParent may be
   * null.
   */
  boolean processExtraDeclarations(@NotNull PsiScopeProcessor processor, @NotNull ResolveState state, @Nullable PsiElement lastParent, @NotNull PsiElement place);
}
