package com.intellij.sql.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An element that declares objects implicitly for the references inside it (the columns of a table definition).
 */
public interface SqlImplicitDeclarationsProvider {
  /**
   * Feeds the implicit declarations to the processor; false means the processor asked to stop.
   */
  boolean processImplicitContextDeclarations(@NotNull PsiScopeProcessor processor, @NotNull ResolveState state, @Nullable PsiElement lastParent, @NotNull PsiElement place);

  /**
   * False by default, so lookup goes on past this context after a match.
   */
  default boolean stopProcessingIfFoundInImplicitContext() {
    return false;
  }
}
