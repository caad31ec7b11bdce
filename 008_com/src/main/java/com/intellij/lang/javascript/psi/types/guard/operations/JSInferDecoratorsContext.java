package com.intellij.lang.javascript.psi.types.guard.operations;

import com.intellij.lang.javascript.psi.types.JSDecoratedType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Set;

/**
 * Remembers the decorators already inferred for operations during one walk over an operation graph.
 */
public interface JSInferDecoratorsContext {
  /**
   * Null means not inferred yet in this walk; an empty set is a real cached answer.
   */
  @Nullable
  Set<JSDecoratedType.TypeDecoration> getCachedValue(@NotNull JSTypeOperation operation);

  void putCachedValue(@NotNull JSTypeOperation operation, @NotNull Set<JSDecoratedType.TypeDecoration> decorations);
}
