package com.intellij.lang.javascript.psi.types.guard.operations;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSDecoratedType.TypeDecoration;
import org.jetbrains.annotations.NotNull;

import java.util.Set;

/**
 * One step of the narrowing of a reference's type along the control flow (a condition that holds, an assignment, a
 * merge of branches): applied to the type the reference had before, it gives the type after.
 */
public interface JSTypeOperation {
  /**
   * Gives the type after this step from the type before it, and never null.
   */
  @NotNull
  JSType apply(@NotNull JSApplyTypeOperationContext context, @NotNull JSType type);

  /**
   * The nullability marks the step establishes for the reference (known not null, possibly undefined, ...).
   */
  @NotNull
  Set<TypeDecoration> inferTypeDecorators(@NotNull JSInferDecoratorsContext context);

  /**
   * Defaults to the simple class name, which is empty for anonymous implementations.
   */
  @NotNull
  default String getName() {
    return getClass().getSimpleName();
  }
}
