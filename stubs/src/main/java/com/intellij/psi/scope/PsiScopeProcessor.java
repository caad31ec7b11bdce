// Stand-in for the host IDE's platform: takes the declarations a scope walk meets; false stops the walk.
package com.intellij.psi.scope;

import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PsiScopeProcessor {
  boolean execute(@NotNull PsiElement element, @NotNull ResolveState state);

  @Nullable
  default <T> T getHint(@NotNull Key<T> hintKey) {
    return null;
  }

  /** Something the walk tells the processor (where it is, what to ignore). */
  interface Event {
  }

  default void handleEvent(@NotNull Event event, @Nullable Object associated) {
  }
}
