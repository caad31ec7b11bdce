package com.intellij.lang.javascript.psi.resolve.processors;

import com.intellij.psi.scope.PsiScopeProcessor;
import org.jetbrains.annotations.Nullable;

/**
 * A scope processor looking for declarations of one name; a null name means every declaration.
 */
public interface JSResolveProcessor extends PsiScopeProcessor {
  /**
   * Null means no name filter, so every declaration is accepted.
   */
  @Nullable
  String getName();
}
